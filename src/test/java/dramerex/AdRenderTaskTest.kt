/*
 * Tests AdRenderTask.loadAd through an anonymous subclass whose prepareRequest runs a given
 * suspend lambda. The tests cover four paths: a result in time is returned and tracked, a slow
 * render gives an error result, thrown exceptions are mapped to ad load exceptions, and the call
 * fills the shared trace metadata.
 */
package dramerex

import com.google.android.libraries.ads.mobile.sdk.iconad.IconRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class AdRenderTaskTest {

  /**
   * Each task built below shares this set, so the last test can read back the request metadata
   * that loadAd wrote into it.
   */
  private val traceMetaSet = TraceMetaSet()

  /**
   * All other constructor arguments are fixed. The AdConfiguration carries id config-7, name icon
   * and a render timeout of 100, in milliseconds.
   */
  private fun task(prepare: suspend () -> RenderResult) =
    object : AdRenderTask(
      traceMetaSet,
      IconRequest("unit"),
      RequestType(),
      0L,
      1,
      AdConfiguration("config-7", "icon", 100L),
      CommonConfiguration(),
      ServerTransaction(),
      "render-1",
      PlacementIdWrapper(),
    ) {
      override suspend fun prepareRequest(isPreRenderRequestCached: Boolean) = prepare()
    }

  /**
   * Runs a task whose preparation throws the given error and returns whatever loadAd throws in
   * turn.
   */
  private fun failureOf(error: Throwable): Throwable =
    assertThrows(Throwable::class.java) { runBlocking { task { throw error }.loadAd("logger", 3) } }

  @Test
  fun resultInTimeIsReturnedAndTracked() {
    val result = TrackedRenderResult()
    assertSame(result, runBlocking { task { result }.loadAd("logger", 3) })
    // RenderResultTracker.tracked is a static list, so it keeps results from other tests too; this
    // check only asks that the result is in it.
    assertTrue(RenderResultTracker.tracked.contains(result))
  }

  @Test
  fun renderPastTimeoutGivesErrorResult() {
    // A 10 second delay against the 100 ms render timeout makes loadAd return a RenderErrorResult
    // instead of throwing.
    val result = runBlocking { task { delay(10_000); TrackedRenderResult() }.loadAd("logger", 3) }
    assertTrue(result is RenderErrorResult)
  }

  @Test
  fun exceptionsComeOutAsAdLoadExceptions() {
    val silent = SilentException()
    // A SilentException comes out unchanged. Other exceptions are wrapped in
    // AdLoadFailedException, keeping the original as cause, and a cancellation becomes
    // AdLoadCancelledException.
    assertSame(silent, failureOf(silent))
    val boom = IllegalStateException("boom")
    val failed = failureOf(boom)
    assertTrue(failed is AdLoadFailedException)
    assertSame(boom, failed.cause)
    assertTrue(failureOf(CancellationException()) is AdLoadCancelledException)
  }

  @Test
  fun traceMetadataCarriesRenderIdLoggerReloadCountAndConfiguration() {
    runBlocking { task { TrackedRenderResult() }.loadAd("logger", 3) }
    val requestMeta = traceMetaSet.requestMeta
    // render-1 comes from the constructor, logger and 3 from the loadAd call, and config-7 and
    // icon from the AdConfiguration.
    assertEquals("render-1", requestMeta.uniqueRenderId)
    assertEquals("logger", requestMeta.adErrorLogger)
    assertEquals(3, requestMeta.maxReloadCount)
    assertEquals("config-7", requestMeta.configurationId)
    assertEquals("icon", requestMeta.configurationName)
  }
}
