// Stand-in for the Estimote SDK's BeaconManager (a Bluetooth beacon device, not available here):
// connect reports the service ready at once; it keeps the monitoring listener and the regions,
// and no radio ever reports a beacon on its own.
package com.estimote.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {
    private final List<Region> monitoredRegions = new ArrayList<>();
    private MonitoringListener monitoringListener;

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    public BeaconManager(Context context) {
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    public void connect(ServiceReadyCallback callback) {
        callback.onServiceReady();
    }

    public void startMonitoring(Region region) {
        monitoredRegions.add(region);
    }

    public MonitoringListener getMonitoringListener() {
        return monitoringListener;
    }

    public List<Region> getMonitoredRegions() {
        return monitoredRegions;
    }
}
