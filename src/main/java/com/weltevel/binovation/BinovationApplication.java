/*
 * Hooks the application's start-up, adding nothing beyond what the multidex base class does.
 */
package com.weltevel.binovation;

import androidx.multidex.MultiDexApplication;

public class BinovationApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
