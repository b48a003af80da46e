package com.taltaza.youpub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.taltaza.youpub.activities.NavigationActivity;
import com.taltaza.youpub.activities.SplashActivity;
import com.taltaza.youpub.model.Beer;
import com.taltaza.youpub.model.Evento;
import com.taltaza.youpub.model.Partner;
import com.taltaza.youpub.model.Pub;
import com.taltaza.youpub.services.DataService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standin.Backend;

/**
 * Runs the app in Robolectric against the backend stand-in, reached through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = Backend.start();
        }
    }

    @After
    public void reset() {
        backend.dropped.clear();
        backend.failing.clear();
        RxJavaHooks.reset();
        // The app keeps these in statics, which outlive a test in Robolectric's sandbox.
        NavigationActivity.mGPS = null;
        NavigationActivity.pubs = null;
        NavigationActivity.tipoLista = "";
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while the app's HTTP calls come back. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Runs the splash chain with the 3-second timer skipped and returns the intent it started. */
    protected static Intent runSplash() {
        TestScheduler timer = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> timer);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        timer.advanceTimeBy(3, TimeUnit.SECONDS);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Location permission granted, both providers on, the user at the given place (or none). */
    protected static void setLocation(Double lat, Double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, lat != null);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, lat != null);
        if (lat != null) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(lat);
            here.setLongitude(lng);
            here.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(here);
        }
    }

    /** Opens the navigation screen on the cached data, as the splash does. */
    protected static NavigationActivity openNavigation() {
        return launch(runSplash());
    }

    /** The next activity the app started, unwrapped from a chooser. */
    protected static Intent nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent != null && Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return intent;
    }

    /** The dialer that a tap started, along with the call permission's request when that is not granted. */
    protected static Intent nextDial() {
        Intent first = nextStarted(), second = nextStarted();
        return first != null && Intent.ACTION_DIAL.equals(first.getAction()) ? first : second;
    }

    /** The texts of the dialog shown last. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** The text at the given place in each row of a list, scrolling through all of it. */
    protected static List<String> column(RecyclerView list, int index) {
        List<String> column = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            column.add(texts(row(list, i)).get(index));
        }
        return column;
    }

    /** The row at the given position of a list, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The image of each slide of a slider. */
    protected static List<String> slides(SliderLayout slider) {
        ViewPagerEx pager = slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        InfinitePagerAdapter adapter = (InfinitePagerAdapter) pager.getAdapter();
        List<String> slides = new ArrayList<>();
        for (int i = 0; i < adapter.getRealCount(); i++) {
            slides.add(adapter.getRealAdapter().getSliderView(i).getUrl());
        }
        return slides;
    }

    /** The fragment shown in an activity's content area. */
    protected static Fragment content(FragmentActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Starts the activity that the intent names, or that the manifest resolves it to, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        if (intent.getComponent() == null) {
            intent.setClassName(app(), app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            waitFor(() -> true);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a link to the given screen closes it in onCreate, where the system then stops it. */
    protected static boolean closesOnLink(Class<? extends Activity> type, String link) {
        return Robolectric.buildActivity(type, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get().isFinishing();
    }

    /** Opens a screen with the item as its extra, as the app's lists do. */
    protected static <T extends Activity> T show(Class<T> type, String key, Parcelable item) {
        return launch(new Intent(app(), type).putExtra(key, item));
    }

    protected static Beer beer(int id) {
        return DataService.getBirre(app()).stream().filter(beer -> beer.getBirraId() == id).findFirst().get();
    }

    protected static Pub pub(int id) {
        List<Pub> all = new ArrayList<>(DataService.getPubs(app()));
        all.addAll(DataService.getFood(app()));
        return all.stream().filter(pub -> pub.getPubId() == id).findFirst().get();
    }

    protected static Evento evento(int id) {
        return DataService.getEventi(app()).stream().filter(evento -> evento.getEventoId() == id).findFirst().get();
    }

    protected static Partner partner(int id) {
        return DataService.getPartners(app()).stream().filter(partner -> partner.getPartnerId() == id).findFirst().get();
    }

    protected static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /** The texts of every TextView under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
