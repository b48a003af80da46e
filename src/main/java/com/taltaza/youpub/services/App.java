/*
 * Starts analytics when the process is created, downloads the beacon list from the REST API, and
 * turns entry into a matching beacon region into a system notification. onCreate enqueues the
 * Retrofit request. Only a successful response with a non-null beacon list replaces the static
 * mBeacons and calls setBeaconsMonitor. That method registers the entry listener, then connects to
 * the beacon service, whose ready callback starts one monitored region per beacon with a parseable
 * UUID. Both callbacks read mBeacons, so they see whatever list the last successful response
 * stored.
 */
package com.taltaza.youpub.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.taltaza.youpub.R;
import com.taltaza.youpub.activities.NavigationActivity;
import com.taltaza.youpub.model.Beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class App extends Application {
    private static App sApp;
    private static final String TAG = "App";
    public static FlurryAgentListener flurryListener;
    /**
     * Static, so it already holds its value when the instance field retrofit is built; changing it
     * later does not affect that client. Retrofit needs the trailing slash so the relative path
     * beacons is appended after rest/.
     */
    public static String API_URL = "http://api.brewhub.example/rest/";
    private BeaconManager beaconManager;
    /**
     * Shared with the beacon callbacks below; each successful response replaces it as a whole
     * rather than filling it in place.
     */
    public static List<Beacon> mBeacons = new ArrayList<>();
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(API_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    @Override
    public void onCreate() {
        super.onCreate();
        // flurryListener is read only here, so assigning it after onCreate has no effect on this
        // agent.
        new FlurryAgent.Builder().withLogEnabled(true).withListener(flurryListener).build(this, "YOUR_FLURRY_API_KEY");

        sApp = this;
        beaconManager = new BeaconManager(getApplicationContext());

        GetBeacons dataService = retrofit.create(GetBeacons.class);
        Call<Feed> call = dataService.getBeacons();
        // enqueue returns at once; on Android, Retrofit delivers the callback on the main thread,
        // so setBeaconsMonitor runs there.
        call.enqueue(new Callback<Feed>() {
            @Override
            public void onResponse(Call<Feed> call, Response<Feed> response) {
                Feed feed = response.body();
                // No body on HTTP error responses
                if (feed == null || feed.getBeacons() == null) {
                    // Returning here leaves mBeacons as it was and sets up no monitoring.
                    return;
                }
                mBeacons = feed.getBeacons();
                setBeaconsMonitor();
            }

            // A network or conversion failure has the same outcome: the list is unchanged and no
            // region is monitored.
            @Override
            public void onFailure(Call<Feed> call, Throwable t) {

            }
        });

    }

    public void setBeaconsMonitor(){
        // On entry, every stored beacon whose minor equals the region's minor produces a
        // notification. If two stored beacons share minor 5, both notify, and because notify
        // always uses id 1, the second replaces the first.
        beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
            @Override
            public void onEnteredRegion(Region region, List<com.estimote.sdk.Beacon> beacons) {
                for(Beacon beacon: mBeacons){
                    if(beacon.getMinor() == region.getMinor()){
                        showNotification("YouPub", beacon.getMessaggio());
                    }
                }
            }

            @Override
            public void onExitedRegion(Region region) {

            }
        });
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                for(Beacon beacon: mBeacons){
                    // Entries without a UUID are skipped so they cannot stop the loop.
                    if (beacon == null || beacon.getUUID() == null) {
                        continue;
                    }
                    UUID proximityUUID;
                    // UUID.fromString throws IllegalArgumentException for a malformed string, so
                    // that beacon is skipped as well.
                    try {
                        proximityUUID = UUID.fromString(beacon.getUUID());
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    // Each region is keyed by UUID, major and minor, so it matches that single
                    // beacon; every region uses the same identifier string.
                    beaconManager.startMonitoring(new Region(
                            "monitored region",
                            proximityUUID,
                            beacon.getMajor(), beacon.getMinor()));
                }

            }
        });
    }


    /**
     * Posts a notification that opens NavigationActivity when tapped; FLAG_ACTIVITY_SINGLE_TOP
     * reuses that activity when it is already on top instead of stacking a copy.
     */
    public void showNotification(String title, String message) {
        Intent notifyIntent = new Intent(this, NavigationActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT cancels the earlier PendingIntent with request code 0 and creates a
        // new one on each call.
        PendingIntent pendingIntent = PendingIntent
                .getActivities(this, 0, new Intent[]{notifyIntent},
                        PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.beer)
                .setContentTitle(title)
                .setContentText(message).setAutoCancel(true)
                .setContentIntent(pendingIntent).build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each call replace the notification currently shown instead of
        // adding another.
        notificationManager.notify(1, notification);
    }
    /**
     * Retrofit interface; Gson converts the body of the GET beacons response into a Feed, of which
     * App reads only the beacon list.
     */
    public interface GetBeacons{
        @GET("beacons")
        Call<Feed> getBeacons();
    }
}
