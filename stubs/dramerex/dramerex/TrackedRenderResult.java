// Stand-in for the ad SDK type TrackedRenderResult.
package dramerex;

public class TrackedRenderResult implements RenderResult {
}
