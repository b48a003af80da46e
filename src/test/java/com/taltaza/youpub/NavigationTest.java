/*
 * Drives NavigationActivity through AppTestCase's helpers and checks which fragment fills the
 * content area after each action. One test presses every drawer entry in turn. One checks that
 * Back first closes an open drawer and only then asks before quitting. One covers the toolbar's
 * search, map and list items, and one covers the home screen's marquee, banner slider and beer
 * button.
 */
package com.taltaza.youpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.taltaza.youpub.activities.BeerDetailActivity;
import com.taltaza.youpub.activities.NavigationActivity;
import com.taltaza.youpub.activities.RicercaActivity;
import com.taltaza.youpub.fragments.BeersListFragment;
import com.taltaza.youpub.fragments.ContattiFragment;
import com.taltaza.youpub.fragments.EventiListFragment;
import com.taltaza.youpub.fragments.FoodListFragment;
import com.taltaza.youpub.fragments.HomeFragment;
import com.taltaza.youpub.fragments.MappaGenerale;
import com.taltaza.youpub.fragments.PartnersListFragment;
import com.taltaza.youpub.fragments.PreferitiFragment;
import com.taltaza.youpub.fragments.PubsListFragment;
import com.taltaza.youpub.fragments.StoriaFragment;
import com.taltaza.youpub.fragments.Top10ListFragment;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;

public class NavigationTest extends AppTestCase {

    @Test
    public void eachDrawerEntryShowsItsScreen() {
        setLocation(45.46, 9.18);
        NavigationActivity navigation = openNavigation();
        assertTrue(content(navigation) instanceof HomeFragment);
        // entries and screens are paired by index, so pressing entries[i] must show screens[i].
        // Home comes last, so the loop ends on the screen it started from, and each entry is
        // pressed from the screen the previous one opened.
        int[] entries = {R.id.menu_pubs_button, R.id.menu_beers_button, R.id.menu_food_button, R.id.menu_partners_button,
                R.id.menu_eventi_button, R.id.menu_top10_button, R.id.menu_preferiti_button, R.id.menu_storia_button,
                R.id.menu_contatti_button, R.id.menu_home_button};
        Class<?>[] screens = {PubsListFragment.class, BeersListFragment.class, FoodListFragment.class, PartnersListFragment.class,
                EventiListFragment.class, Top10ListFragment.class, PreferitiFragment.class, StoriaFragment.class,
                ContattiFragment.class, HomeFragment.class};
        for (int i = 0; i < entries.length; i++) {
            navigation.findViewById(entries[i]).performClick();
            // equals on the class demands the exact fragment type, where the instanceof checks
            // elsewhere would also accept a subclass.
            assertEquals(screens[i], content(navigation).getClass());
        }
    }

    @Test
    public void backAsksBeforeLeavingAndAnOpenDrawerOnlyCloses() {
        NavigationActivity navigation = openNavigation();
        DrawerLayout drawer = navigation.findViewById(R.id.drawer_layout);
        // false skips the opening animation, so the drawer is open at once without stepping time.
        drawer.openDrawer(Gravity.START, false);
        navigation.onBackPressed();
        // 20 steps of 50 ms give the close a full second of looper time, and computeScroll
        // advances the slide after each step.
        for (int frame = 0; frame < 20; frame++) {
            // Robolectric draws no frames, so the drawer's slide is stepped as drawing would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(dialogTexts().contains("Sicuro di voler uscire?"));

        // The drawer is shut now, so this second Back press is the one that shows the
        // confirmation, and its positive button must then finish the activity.
        navigation.onBackPressed();
        assertTrue(dialogTexts().contains("Sicuro di voler uscire?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(navigation::isFinishing);
    }

    @Test
    public void toolbarOpensSearchAndSwitchesBetweenMapAndList() {
        setLocation(45.46, 9.18);
        NavigationActivity navigation = openNavigation();
        // The search item starts RicercaActivity, which is read back as the next started intent.
        shadowOf(navigation).clickMenuItem(R.id.action_cerca);
        assertEquals(RicercaActivity.class.getName(), nextStarted().getComponent().getClassName());

        navigation.findViewById(R.id.menu_pubs_button).performClick();
        // The returned fragment is not kept; the call comes before the map item so that the pubs
        // list is the screen the map replaces.
        content(navigation);
        shadowOf(navigation).clickMenuItem(R.id.action_mappa);
        assertTrue(content(navigation) instanceof MappaGenerale);
        shadowOf(navigation).clickMenuItem(R.id.action_lista);
        assertTrue(content(navigation) instanceof PubsListFragment);

        navigation.findViewById(R.id.menu_food_button).performClick();
        content(navigation);
        // A beer's "Dove trovarla" list, shown in another screen, leaves this screen's list as it is.
        show(BeerDetailActivity.class, "birra", beer(3)).findViewById(R.id.dove_trovarla_button).performClick();
        launch(nextStarted());
        shadowOf(navigation).clickMenuItem(R.id.action_mappa);
        // The map opened from the food screen carries two pubs in its "pubs" argument, yet the
        // list item below must bring back the food list rather than the list the beer screen asked
        // for.
        assertEquals(2, content(navigation).getArguments().getParcelableArray("pubs").length);
        shadowOf(navigation).clickMenuItem(R.id.action_lista);
        assertTrue(content(navigation) instanceof FoodListFragment);
    }

    @Test
    public void homeShowsBannersMarqueeAndOpensTheLists() {
        NavigationActivity navigation = openNavigation();
        View home = content(navigation).getView();
        // A TextView marquee only scrolls while the view is selected, so selection shows that it
        // is running.
        assertTrue(home.findViewById(R.id.scroller).isSelected());
        SliderLayout slider = home.findViewById(R.id.slider);
        slider.getCurrentSlider().getView().performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the prefix is checked, so any path or query after it still passes.
        assertTrue(browser.getDataString().startsWith("http://www.brewhub.example/promo/home"));

        home.findViewById(R.id.home_beer_button).performClick();
        assertTrue(content(navigation) instanceof BeersListFragment);
    }
}
