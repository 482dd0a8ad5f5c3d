/*
 * Stand-in for the Google Mobile Ads (next-gen) SDK, which no package registry serves here.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

/**
 * The view a banner is shown in. Plain stand-in: there is no ad server, so every load answers
 * "no fill" through onAdFailedToLoad; the last request is kept.
 */
public class AdView extends FrameLayout {

    private BannerAdRequest adRequest;

    public AdView(Context context) {
        super(context);
    }

    public void loadAd(BannerAdRequest adRequest, AdLoadCallback<BannerAd> callback) {
        this.adRequest = adRequest;
        callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ErrorCode.NO_FILL, "No fill."));
    }

    public BannerAdRequest getAdRequest() {
        return adRequest;
    }
}
