/*
 * Keeps the latest device position in mLocation for registrations. Callers check or request
 * permission, then call getLocation. If no fix is held yet, getLocation seeds mLocation with an
 * enabled provider's last known fix, then subscribes the shared listener to each enabled provider.
 * After that, every fix from any provider overwrites mLocation, and stopLocationUpdates detaches
 * the listener.
 */
package dk.mivemex.client.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dk.mivemex.client.Constants;

/**
 * The device position for registrations, from the framework's LocationManager. getLocation
 * starts updates that fill mLocation, beginning with the last known fix.
 */
public class AppLocation {
    /**
     * The order matters when seeding: GPS's last fix is taken first, and the network's only if GPS
     * gave none.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * This stays null until a fix arrives, so readers must check for null.
     */
    public Location mLocation;
    private Context context;
    private LocationManager locationManager;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AppLocation(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean checkPermissions() {
        // Returns true when either fine or coarse access is granted, and getLocation goes on in
        // both cases.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // the context is the activity that asks
    public void requestPermissions() {
        // The answer comes back to that activity's onRequestPermissionsResult under
        // Constants.LOCATION_PERMISSION_ID.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                Constants.LOCATION_PERMISSION_ID);
    }

    public boolean isLocationEnabled() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) return true;
        }
        return false;
    }

    /**
     * The lint warning is suppressed because checkPermissions is tested on the first line.
     */
    @SuppressLint("MissingPermission")
    public void getLocation() {
        if (!checkPermissions()) return;
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && mLocation == null) mLocation = last;
                // Updates are asked for with a 1000 ms minimum time and no minimum distance. They
                // are delivered on the main looper, so mLocation is written on the main thread.
                locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            }
        }
    }

    public void stopLocationUpdates() {
        // This detaches the listener from every provider, and mLocation keeps its last value.
        locationManager.removeUpdates(locationListener);
    }
}
