/*
 * Process-wide state for the web app: onCreate fills static fields with the connectivity service,
 * the application context and a WavesApp folder on external storage. The static helpers then use
 * these for network checks, camera detection and staging image files, so they work only after this
 * Application's onCreate has run. createImageFile and copyImage both name files IMG_<current
 * millis>.jpg in that folder, and createImageFile keeps one current file and deletes the one
 * before it. canStartLocation and stopLocation start and stop location updates sent to this
 * object, whose listener callbacks do nothing with them.
 */
package br.com.priteza.android.webapp;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link Application} extension for the Waves WebApp.
 * 
 */
public class WavesApplication extends Application implements LocationListener {

    /**
     * WavesWebViewActivity.onBackPressed compares the page URL to HOME, HOME2 and SPLASH as exact
     * strings, so a URL with another slash or a query string does not count as one of these pages.
     */
    public static final String HOME = "http://app.seaside.example/";
    public static final String HOME2 = "http://app.seaside.example/system/skins/mobile/app/seaside/home.jsp";
    public static final String SPLASH = "http://app.seaside.example/system/skins/mobile/app/seaside/splash/home.jsp";
    /**
     * Bundled page loaded instead of the site whenever isConnected is false or a host lookup
     * fails.
     */
    public static final String NETWORK_ERROR = "file:///android_asset/network_error.html";
    
    // Application context
    private static Context context;
    // Provides information about the network state
    private static ConnectivityManager connectivityManager;
    // Holds the manager for the location services
    private LocationManager locationManager;

    // Holds the directory of the staging image files to be uploaded
    private static File wavesAppPath;
    // Holds a reference to the current taken new image to be staged
    private static File currentImageFile;

    
    /**
     * @return the waves App Path
     */
    public static File getWavesAppPath() {
        // Null until onCreate has run.
        return wavesAppPath;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Set the static variables
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // mkdirs' result is not checked, so the folder can still be missing after onCreate.
        wavesAppPath = new File(Environment.getExternalStorageDirectory() + "/WavesApp");
        // Set the static variable
        context = getApplicationContext();
        // Creates the directory
        if (!wavesAppPath.exists()) {
            wavesAppPath.mkdirs();
        }
    }
    
    /**
     * Checks if the device has a back facing camera.
     * 
     * @return whether the device contains a back facing camera
     */
    public static boolean hasBackCamera() {
        // FEATURE_CAMERA is the back-facing camera feature; this needs the context set in
        // onCreate.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
    
    /*
     * Returns whether the device currently has data capability
     */
    public static synchronized boolean isConnected() {
        boolean ret = true;
        // Wi-Fi is tried first, then mobile; true if either reports connected. A type the device
        // lacks returns null and counts as not connected, and any other network type gives false.
        NetworkInfo infoWIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (infoWIFI != null && infoWIFI.isConnected()) {
            ret = true;
        } else {
            NetworkInfo infoMOBILE = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (infoMOBILE != null && infoMOBILE.isConnected()) {
                ret = true;
            } else {
                ret = false;
            }
        } 
        return ret;
    }
    
    /**
     * @return a new image {@link File} for the taken photo from the camera,
     * deleting the previous one if it exists.
     */
    public static File createImageFile() {
        // Only the file from the previous call is deleted; copies made by copyImage are left
        // alone.
        if (currentImageFile != null && currentImageFile.exists()) {
            // If the reference is not null, delete it
            currentImageFile.delete();
        }
        // The file is only named here, not created; its writer fills it, and getCurrentImageFile
        // returns this same reference.
        currentImageFile = new File(getWavesAppPath(), "IMG_" + System.currentTimeMillis() + ".jpg");
        return currentImageFile;
    }
    
    /**
     * @return the current image {@link File}.
     */
    public static File getCurrentImageFile() {
        return currentImageFile;
    }
    
    /**
     * Copies the image content from the {@link InputStream} to a
     * new image file.
     * 
     * @param in
     * @return the new copied image file, or null if it could not be copied whole
     */
    public static File copyImage(InputStream in) {
        OutputStream out = null;
        File newFile = new File(getWavesAppPath(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            out = new FileOutputStream(newFile);
            byte[] buf = new byte[1024];
            int len;
                // Copies in 1024-byte chunks and stops at the first read that returns no bytes.
                while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception ex) {
            // A copy cut short is no image: it is removed and nothing is handed on
            newFile.delete();
            // Callers take null as a failed copy; WavesWebViewActivity then passes null to the
            // upload callback.
            newFile = null;
        } finally {
            // Closes both streams, including the caller's input stream. Close failures are
            // ignored, so the method still returns newFile.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {}
        }
        return newFile;
    }
    
    /**
     * Starts the location service flow.
     * @return true if the location manager was able to find an enabled provider 
     */
    public boolean canStartLocation() {
        boolean canUse = false;
        // Providers are tried in order GPS, network, passive, and only the first enabled one is
        // requested, with updates at least 1000 ms and 1000 m apart. False means no provider is
        // enabled and nothing was requested.
        if (locationManager.getProviders(true).contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1000, this);
            canUse = true;
        } else if (locationManager.getProviders(true).contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1000, this);
            canUse = true;
        } else if (locationManager.getProviders(true).contains(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 1000, this);
            canUse = true;
        }
        return canUse;
    }
    
    /**
     * Stops the location service flow.
     */
    public void stopLocation() {
        // Removes the updates of whichever provider canStartLocation requested.
        locationManager.removeUpdates(this);
    }
    
    /**
     * Fixes are neither stored nor forwarded.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    
}
