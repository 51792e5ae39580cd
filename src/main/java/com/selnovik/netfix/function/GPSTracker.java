/*
 * Reads a last known position once, in the constructor, trying GPS first and then the network
 * provider, and exposes the result through getters. showSettingsAlert offers a dialog that leads
 * to the system location settings. canGetLocation reports whether one of the two providers is
 * enabled, not whether a fix was found, so latitude and longitude can stay 0.0 while it is true.
 */
package com.selnovik.netfix.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/** The device's last known position, from whichever of GPS and network location is on. */
public class GPSTracker {

    private final Context context;
    private boolean canGetLocation;
    /**
     * Both stay 0.0 when no enabled provider has a cached location.
     */
    private double latitude, longitude;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is asked first and the loop stops at the first provider with a cached location, so
        // the network value is used only when GPS is off or has nothing cached.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Set as soon as a provider is enabled, before it is known whether that provider
                // has a location.
                canGetLocation = true;
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    break;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Asks the user to turn location on, and opens the location settings if they agree. */
    public void showSettingsAlert() {
        // Only the positive button acts; the negative one just dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle("GPS")
                .setMessage("GPS tidak aktif. Buka pengaturan lokasi?")
                .setPositiveButton("Pengaturan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Batal", null)
                .show();
    }
}
