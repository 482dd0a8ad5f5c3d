// Stand-in for the ad SDK type IconAdLoadRequest.
package dramerex;

import com.google.android.libraries.ads.mobile.sdk.iconad.IconRequest;

public class IconAdLoadRequest {
    public final IconRequest iconRequest;

    public IconAdLoadRequest(IconRequest iconRequest) {
        this.iconRequest = iconRequest;
    }
}
