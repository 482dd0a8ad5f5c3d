/*
 * Stand-in for the Google Mobile Ads (next-gen) SDK, which no package registry serves here.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

/**
 * A loaded banner ad.
 */
public interface BannerAd {
    void setAdEventCallback(BannerAdEventCallback callback);
}
