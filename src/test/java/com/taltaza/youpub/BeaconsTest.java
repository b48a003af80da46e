/*
 * Checks the beacon and boot wiring of the app under Robolectric. The first test reads the App
 * instance's private beaconManager by reflection and waits until two regions are monitored. It
 * then calls that manager's monitoring listener directly and reads posted notifications from the
 * shadow NotificationManager. The second test asks the package manager which receivers answer the
 * boot-completed broadcast.
 */
package com.taltaza.youpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.taltaza.youpub.activities.NavigationActivity;
import com.taltaza.youpub.services.App;
import com.taltaza.youpub.services.SystemBootReceiver;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BeaconsTest extends AppTestCase {

    @Test
    public void enteringARegionWhoseMinorMatchesABeaconPostsItsNotification() throws Exception {
        // beaconManager is private, so it must be made accessible before get(); otherwise
        // reflection throws IllegalAccessException.
        Field field = App.class.getDeclaredField("beaconManager");
        field.setAccessible(true);
        BeaconManager beacons = (BeaconManager) field.get(app());
        // Both regions must be registered before get(0) and get(1) below can index the monitored
        // list.
        waitFor(() -> beacons.getMonitoredRegions().size() == 2);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        // This region shares the first region's UUID but uses major 1 and minor 999, so no beacon
        // should match it and nothing should be posted.
        Region other = new Region("monitored region", beacons.getMonitoredRegions().get(0).getProximityUUID(), 1, 999);
        beacons.getMonitoringListener().onEnteredRegion(other, new ArrayList<>());
        assertEquals(0, shadowOf(notifications).size());

        // The previous entry posted nothing, so the notification this entry posts is at index 0.
        beacons.getMonitoringListener().onEnteredRegion(beacons.getMonitoredRegions().get(1), new ArrayList<>());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Alla Birreria Navigli l'happy hour inizia alle 18.", shadowOf(notification).getContentText());
        // The saved intent behind the notification's contentIntent shows which screen a tap on it
        // opens.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NavigationActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theBootReceiverReceivesBootCompleted() {
        // Lists the receivers that can answer ACTION_BOOT_COMPLETED, so the check passes only if
        // SystemBootReceiver answers that action.
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        assertTrue(receivers.stream().anyMatch(info -> info.activityInfo.name.equals(SystemBootReceiver.class.getName())));
    }
}
