/*
 * Stand-in for the Google Mobile Ads (next-gen) SDK, which no package registry serves here.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

/**
 * Base of the ad requests: the ad unit id the request is for.
 */
public abstract class BaseRequest {

    private final String adUnitId;

    protected BaseRequest(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
