/*
 * Sets up app-wide state when the process starts: language and country from resources, then the
 * Maps singleton's context. It then starts the ads SDK and registers test device ids on a
 * background thread.
 */
package com.lanrevo.android.jobfinder;

import android.app.Application;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.Arrays;

public class MyApplication extends Application {
    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // Runs first so the language and country are set before anything else in the application
        // uses them.
        Helps.setLanguageAndCountry(getResources());
        Maps.getInstance().setContext(this);
        // Initialize the ads SDK off the main thread
        new Thread(() -> {
            // The completion callback is empty, so initialisation status is ignored.
            MobileAds.initialize(this, new InitializationConfig.Builder(getString(R.string.admob_appid)).build(), initializationStatus -> {
            });
            // Runs right after the initialize call on the same thread.
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(new String[]{"B5CEE5F090F0C3E5441C82BE4B1BE366", "59B22240AE31CD2CDC36C46371B7B26C"})).build());
        }).start();
    }
}
