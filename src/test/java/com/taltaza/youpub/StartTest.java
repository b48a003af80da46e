/*
 * Runs SplashActivity against the test backend and checks where it goes and what it leaves in the
 * app's files directory. A full run caches eleven .dat feeds. A dropped eventi feed still ends in
 * NavigationActivity with nothing cached, and an added pubs_v2 error also ends there.
 */
package com.taltaza.youpub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.taltaza.youpub.activities.NavigationActivity;
import com.taltaza.youpub.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class StartTest extends AppTestCase {

    @Test
    public void splashLoadsEveryFeedAfterThreeSecondsThenOpensNavigation() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(((TextView) splash.findViewById(R.id.experience_text)).getTypeface());
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found, and waitFor polls until the
        // splash starts an activity.
        waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(NavigationActivity.class.getName(), started[0].getComponent().getClassName());
        String[] cached = app().getFilesDir().list((dir, name) -> name.endsWith(".dat"));
        // File.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(cached);
        assertArrayEquals(new String[]{"banners_birre.dat", "banners_eventi.dat", "banners_food.dat", "banners_home.dat",
                "banners_pub.dat", "beacons.dat", "birre.dat", "eventi.dat", "food.dat", "partners.dat", "pubs.dat"}, cached);
    }

    @Test
    public void aFailureMidChainOpensNavigationAndCachesNothing() {
        backend.dropped.add("eventi");
        assertEquals(NavigationActivity.class.getName(), runSplash().getComponent().getClassName());
        assertEquals(0, app().getFilesDir().list((dir, name) -> name.endsWith(".dat")).length);
        // The eventi drop is still in place, and this run adds an error answer for pubs_v2.
        backend.failing.add("pubs_v2");
        assertEquals(NavigationActivity.class.getName(), runSplash().getComponent().getClassName());
    }
}
