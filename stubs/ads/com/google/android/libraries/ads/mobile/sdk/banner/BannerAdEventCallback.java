/*
 * Stand-in for the Google Mobile Ads (next-gen) SDK, which no package registry serves here.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

/**
 * Events of a shown banner ad.
 */
public interface BannerAdEventCallback {
    default void onAdImpression() {
    }

    default void onAdClicked() {
    }
}
