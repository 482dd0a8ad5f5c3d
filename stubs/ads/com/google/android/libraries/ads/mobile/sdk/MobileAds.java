/*
 * Stand-in for the Google Mobile Ads (next-gen) SDK, which no package registry serves here.
 */
package com.google.android.libraries.ads.mobile.sdk;

import android.content.Context;

import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;
import com.google.android.libraries.ads.mobile.sdk.initialization.OnAdapterInitializationCompleteListener;

/**
 * Plain stand-in: initialization completes at once; its config and the request configuration
 * are only kept.
 */
public class MobileAds {

    private static InitializationConfig initializationConfig;
    private static RequestConfiguration requestConfiguration;

    public static void initialize(Context context, InitializationConfig config, OnAdapterInitializationCompleteListener listener) {
        initializationConfig = config;
        listener.onAdapterInitializationComplete(new InitializationStatus());
    }

    /** Stand-in only: the config the last initialize call was given. */
    public static InitializationConfig getInitializationConfig() {
        return initializationConfig;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
