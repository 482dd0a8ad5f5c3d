/*
 * Stand-in for the Google Mobile Ads (next-gen) SDK, which no package registry serves here.
 */
package com.google.android.libraries.ads.mobile.sdk.iconad;

import com.google.android.libraries.ads.mobile.sdk.common.BaseRequest;

/**
 * A request for an icon ad.
 */
public class IconRequest extends BaseRequest {

    public IconRequest(String adUnitId) {
        super(adUnitId);
    }
}
