package com.ixroto.dataentrynic;

import android.app.Application;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The tests' application: lays out external storage as a device does, with the public Pictures
 * folder inside it, where Robolectric keeps the two apart.
 */
public class DeviceStorageApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity starts, so the folders the app makes land under this storage
        // root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
    }
}
