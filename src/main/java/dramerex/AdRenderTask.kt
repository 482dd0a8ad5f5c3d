/*
 * Runs one ad render through the subclass's prepareRequest, inside a tracing span and a timeout
 * taken from the ad configuration. loadAd hands off to renderAd, which attaches the trace metadata
 * to the current context, writes this task's request details onto it, and then awaits the render.
 * A render timeout is returned as a RenderErrorResult rather than thrown, and trackable results
 * are registered with RenderResultTracker. Other failures are recorded on the span and rethrown,
 * either unchanged or mapped to an AdLoad exception type.
 */
package dramerex

import com.google.android.libraries.ads.mobile.sdk.common.BaseRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * The ad rendering task.
 */
abstract class AdRenderTask
constructor(
  val traceMetaSet: TraceMetaSet,

  val baseRequest: BaseRequest,

  requestType: RequestType,

  startTimeMillis: Long,

  val requestCount: Int,

  adConfiguration: AdConfiguration,
  commonConfiguration: CommonConfiguration,

  val serverTransaction: ServerTransaction,

  uniqueRenderId: String,

  placementIdWrapper: PlacementIdWrapper,
) : AdLoader {

  /** Get the unique render ID that this task was created with.  */
  val uniqueRenderId: String = uniqueRenderId

  /** Get the ad configuration.  */
  val adConfiguration: AdConfiguration = adConfiguration

  /** Get the ad request type.  */
  val requestType: RequestType = requestType

  val startTimeMillis: Long = startTimeMillis

  /** The common configuration.  */
  val commonConfiguration: CommonConfiguration = commonConfiguration

  // Subclasses do the actual render here; renderAd passes false and bounds the call by
  // renderTimeout.
  abstract suspend fun prepareRequest(isPreRenderRequestCached: Boolean): RenderResult

  /** Binds this task's configuration and trace metadata into the given builder. */
  fun configureBuilder(
    componentBuilder: ComponentBuilder,
    isPreRenderRequestCached: Boolean,
  ): ComponentBuilder {
    return componentBuilder
      .bind(adConfiguration)
      .bind(commonConfiguration)
      .bind(serverTransaction)
      .bind(traceMetaSet.spanMeta)
      .bind(traceMetaSet.eventMeta)
      .bind(traceMetaSet.requestMeta)
      .bind(traceMetaSet.sessionMeta)
      .bind(requestType)
      .bind(baseRequest)
      .bind(startTimeMillis)
      .bind(isPreRenderRequestCached)
      .bind(requestCount)
      .bind(placementIdWrapper)
  }

  /**
   * Load ad markup.
   *
   * @return The render result. If rendering times out, a [RenderErrorResult] is returned.
   */
  final override suspend fun loadAd(adErrorLogger: String, maxReloadCount: Int): Any? {
    return renderAd(adErrorLogger, maxReloadCount)
  }

  private suspend fun renderAd(adErrorLogger: String, maxReloadCount: Int): RenderResult {
    val rootSpan: Span =
      Tracing.startSpan(
        CuiName.CUI_NAME_ADREQUEST_MEDIATION_ADAPTER,
        emptyList(),
        true,
      )
    // use closes the root span when the block ends, whether it returns or throws.
    return rootSpan.use {
      try {
        // The request fields below are written onto the same traceMetaSet that was just attached
        // to the context.
        Tracing.currentContext()
          .attach(traceMetaSet)
        traceMetaSet.requestMeta.uniqueRenderId = uniqueRenderId
        traceMetaSet.requestMeta.adErrorLogger = adErrorLogger
        traceMetaSet.requestMeta.maxReloadCount = maxReloadCount
        traceMetaSet.requestMeta.configurationId = adConfiguration.configurationId
        traceMetaSet.requestMeta.configurationName = adConfiguration.configurationName()
        try {
          // Once renderTimeout passes, withTimeout cancels prepareRequest; the catch below turns
          // that into an error result instead of a failure.
          withTimeout(adConfiguration.renderTimeout()) {
            prepareRequest(
              /* isPreRenderRequestCached= */ false,
            )
          }
        } catch (e: TimeoutCancellationException) {
          // The request timed out.
          RenderErrorResult(
            "Timed out while waiting ${adConfiguration.renderTimeout()} for rendering.",
            e
          )
        }
          .also {
            // Tracking applies to both normal and timeout results, but only when they are a
            // TrackedRenderResult.
            if (it is TrackedRenderResult) {
              RenderResultTracker.track(it)
            }
          }
      } catch (e: Throwable) {
        // Every throwable is recorded first; SilentException is then rethrown as is, without
        // marking the span failed.
        rootSpan.recordError(e)
        if (e is SilentException)
          throw e
        rootSpan.markFailed(e)
        // TimeoutCancellationException is itself a CancellationException, so it must be tested
        // first or it would become AdLoadCancelledException.
        if (e is TimeoutCancellationException)
          throw AdLoadTimeoutException(e)
        if (e is CancellationException)
          throw AdLoadCancelledException(e)
        // AdLoadException passes through unchanged; anything else is wrapped in
        // AdLoadFailedException.
        if (e is AdLoadException)
          throw e
        throw AdLoadFailedException(e)
      }
    }
  }

  val placementIdWrapper: PlacementIdWrapper = placementIdWrapper
}
