/*
 * Reports the icon ad format and wraps its IconRequest in an IconAdLoadRequest inside a
 * SuccessResult.
 */
package dramerex

import com.google.android.libraries.ads.mobile.sdk.iconad.IconRequest

class IconAdRequestProvider
constructor(val iconRequest: IconRequest) : AdRequestProvider {

  override fun getAdFormat(): AdFormat {
    return AdFormat.ICON_AD
  }

  override suspend fun createAd(): SuccessResult? {
    return SuccessResult(IconAdLoadRequest(iconRequest))
  }
}
