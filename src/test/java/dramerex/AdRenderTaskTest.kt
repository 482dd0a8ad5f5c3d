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

  private val traceMetaSet = TraceMetaSet()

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

  // With assertions on, kotlinx.coroutines may rethrow a stack-trace-recovered copy of the same
  // class, so exceptions are checked by class rather than by identity.
  private fun failureOf(error: Throwable): Throwable =
    assertThrows(Throwable::class.java) { runBlocking { task { throw error }.loadAd("logger", 3) } }

  @Test
  fun resultInTimeIsReturnedAndTracked() {
    val result = TrackedRenderResult()
    assertSame(result, runBlocking { task { result }.loadAd("logger", 3) })
    assertTrue(RenderResultTracker.tracked.contains(result))
  }

  @Test
  fun renderPastTimeoutGivesErrorResult() {
    val result = runBlocking { task { delay(10_000); TrackedRenderResult() }.loadAd("logger", 3) }
    assertTrue(result is RenderErrorResult)
  }

  @Test
  fun exceptionsComeOutAsAdLoadExceptions() {
    assertEquals(SilentException::class.java, failureOf(SilentException()).javaClass)
    val failed = failureOf(IllegalStateException("boom"))
    assertTrue(failed is AdLoadFailedException)
    assertEquals("boom", (failed.cause as IllegalStateException).message)
    assertTrue(failureOf(CancellationException()) is AdLoadCancelledException)
  }

  @Test
  fun traceMetadataCarriesRenderIdLoggerReloadCountAndConfiguration() {
    runBlocking { task { TrackedRenderResult() }.loadAd("logger", 3) }
    val requestMeta = traceMetaSet.requestMeta
    assertEquals("render-1", requestMeta.uniqueRenderId)
    assertEquals("logger", requestMeta.adErrorLogger)
    assertEquals(3, requestMeta.maxReloadCount)
    assertEquals("config-7", requestMeta.configurationId)
    assertEquals("icon", requestMeta.configurationName)
  }
}
