package com.tools.deviceinfo.utils;

import android.app.Application;

/**
 * The app's Application. get() hands it to code that has no Context of its own.
 */
public class LupolupoAPIApplication extends Application {

    private static LupolupoAPIApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static LupolupoAPIApplication get() {
        return instance;
    }
}
