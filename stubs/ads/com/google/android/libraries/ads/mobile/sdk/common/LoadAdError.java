/*
 * Stand-in for the Google Mobile Ads (next-gen) SDK, which no package registry serves here.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

/**
 * Why an ad failed to load: a code and a message.
 */
public class LoadAdError {

    public enum ErrorCode {
        NO_FILL
    }

    private final ErrorCode code;
    private final String message;

    public LoadAdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
