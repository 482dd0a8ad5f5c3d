/*
 * Stand-in for the Google Mobile Ads (next-gen) SDK, which no package registry serves here.
 */
package com.google.android.libraries.ads.mobile.sdk.initialization;

/**
 * The status handed to the initialization listener; the stand-in has no adapters to report.
 */
public class InitializationStatus {
}
