/*
 * Runs the app from splash to home inside the test runtime and prints what a user would see. It
 * prints the splash texts as they change, the cached file names, the home screen's texts and
 * banners, and the drawer's labels. The intent the splash starts feeds a NavigationActivity, whose
 * drawn window is saved as a PNG.
 */
package com.taltaza.youpub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.taltaza.youpub.activities.NavigationActivity;
import com.taltaza.youpub.activities.SplashActivity;
import com.taltaza.youpub.model.Banner;
import com.taltaza.youpub.services.DataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start: the host's part of running the app (README: mvn -B test -Dtest=YouPubStart).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YouPubStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView loading = splash.findViewById(R.id.loading_text);
        System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.experience_text)).getText());
        // Prints each new loading text the moment the splash sets it.
        loading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                System.out.println("Splash: " + text);
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        System.out.println("Cached: " + Arrays.toString(app().getFilesDir().list()));

        // The navigation screen is built from the very intent the splash started, so any extras it
        // carries reach it.
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, started[0]).setup().get();
        waitFor(() -> true);
        // A real half-second pause between two waitFor calls gives the home screen's loads time to
        // land before its text is read.
        Thread.sleep(500);
        waitFor(() -> true);
        System.out.println("Home: " + texts(navigation.findViewById(R.id.content)));
        for (Banner banner : DataService.getBannersHome(app())) {
            System.out.println("Home banner: " + banner.getImmagine() + " -> " + banner.getLink());
        }
        // The drawer entries are read through the home button's parent view.
        System.out.println("Drawer: " + texts((View) navigation.findViewById(R.id.menu_home_button).getParent()));

        View screen = navigation.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out
        // by setup; NATIVE graphics mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved as " + file.getAbsolutePath());
    }
}
