package com.taltaza.youpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.taltaza.youpub.activities.NavigationActivity;
import com.taltaza.youpub.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class StartTest extends AppTestCase {

    @Test
    public void splashLoadsEveryFeedThenOpensNavigation() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(((TextView) splash.findViewById(R.id.experience_text)).getTypeface());
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(NavigationActivity.class.getName(), started[0].getComponent().getClassName());
        for (String key : new String[]{"pubs", "birre", "partners", "eventi", "banners_home", "banners_pub",
                "banners_birre", "banners_eventi", "food", "banners_food", "beacons"}) {
            assertTrue(key, new File(app().getFilesDir(), key + ".dat").exists());
        }
    }
}
