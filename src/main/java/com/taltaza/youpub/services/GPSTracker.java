/*
 * Wraps the platform LocationManager for the GPS and network providers. The constructor decides
 * once whether either of them is on. getLocation then registers this object for updates on each
 * enabled provider and takes their last known fixes, and onLocationChanged keeps the stored
 * location current after that. Callers read coordinates through getLatitude and getLongitude, and
 * they unregister with stopUsingGPS.
 */
package com.taltaza.youpub.services;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Posizione dell'utente dal LocationManager della piattaforma, dal GPS o dalla rete.
 */
public class GPSTracker implements LocationListener {

    /**
     * Passed to requestLocationUpdates as a minimum interval of one minute and a minimum movement
     * of ten metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 60000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * Order matters: in getLocation the network provider is checked after GPS, so its last known
     * fix overwrites a GPS fix when both exist.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context mContext;
    private final LocationManager locationManager;
    private Location location;

    // Vero se almeno un provider (GPS o rete) e' attivo
    public boolean canGetLocation = false;

    /**
     * canGetLocation is computed only here. A provider switched on or off later goes unnoticed
     * until a new tracker is built.
     */
    public GPSTracker(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * Chiede gli aggiornamenti ai provider attivi e restituisce l'ultima posizione nota, o null
     * senza permesso o senza posizione.
     */
    public Location getLocation() {
        if (canGetLocation && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Location lastKnown = locationManager.getLastKnownLocation(provider);
                    // A null fix leaves the earlier value in place. If no provider has a fix, the
                    // method returns whatever was stored before, possibly null.
                    if (lastKnown != null) {
                        location = lastKnown;
                    }
                }
            }
        }
        return location;
    }

    public double getLatitude() {
        // With no location stored, both coordinates come back as 0, so a caller cannot tell that
        // case from a real position at zero.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS disattivato")
                .setMessage("La localizzazione non e' attiva. Vuoi aprire le impostazioni?")
                .setPositiveButton("Impostazioni", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Annulla", null)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }
}
