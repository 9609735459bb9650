package app.aids;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import info.obberex.earaids.EventBroadcastReceiver;

/**
 * Follows the device's location for the location service (fzd) through the platform's
 * LocationManager; one instance per process.
 */
public final class LocationTracker implements LocationListener {
    /** Updates are asked for at most once a minute; none for five minutes counts as stale. */
    public static final long UPDATE_MILLIS = 60000L;
    public static final long STALE_MILLIS = 300000L;
    public static LocationTracker instance;

    public final Context context;
    public final LocationManager locationManager;
    public boolean started = false;
    // How often the runtime permission was asked for; XunFragment asks once.
    public int permissionRequestCount = 0;
    public String purpose;
    public long lastUpdateTime;

    public LocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isLocationServiceEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks every enabled provider for updates; without the permission nothing starts.
     */
    @SuppressLint("MissingPermission")
    public void startTracking(String purpose) {
        if (!hasLocationPermission()) {
            return;
        }
        this.purpose = purpose;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, UPDATE_MILLIS, 0f, this, Looper.getMainLooper());
                started = true;
            }
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Starts the updates again when none has come for STALE_MILLIS.
     */
    public void restartIfStale() {
        if (System.currentTimeMillis() - lastUpdateTime > STALE_MILLIS) {
            locationManager.removeUpdates(this);
            started = false;
            startTracking(purpose);
        }
    }

    /**
     * Each fix is recorded as a "newLoc" event ("latitude,longitude"), which the event report
     * sends to the backend as newLocation.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {
        lastUpdateTime = System.currentTimeMillis();
        EventBroadcastReceiver.logEvent(location.getTime(), "newLoc",
                location.getLatitude() + "," + location.getLongitude());
    }
}
