/*
 * An Application subclass that exposes itself as a static singleton; getInstance returns null
 * until onCreate has run.
 */
package com.renvevio.tools;

import android.app.Application;

public class LzzsApplication2 extends Application {
    private static LzzsApplication2 instance;

    public static LzzsApplication2 getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
