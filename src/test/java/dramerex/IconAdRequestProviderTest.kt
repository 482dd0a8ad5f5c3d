/*
 * Checks that IconAdRequestProvider reports the ICON_AD format, and that createAd puts the same
 * IconRequest into an IconAdLoadRequest held as the result's value.
 */
package dramerex

import com.google.android.libraries.ads.mobile.sdk.iconad.IconRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class IconAdRequestProviderTest {

  @Test
  fun formatIsIconAdAndCreateAdWrapsTheRequest() {
    val request = IconRequest("unit")
    val provider = IconAdRequestProvider(request)
    assertEquals(AdFormat.ICON_AD, provider.getAdFormat())
    val loadRequest = runBlocking { provider.createAd() }!!.value as IconAdLoadRequest
    assertSame(request, loadRequest.iconRequest)
  }
}
