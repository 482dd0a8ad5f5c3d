// Stand-in for the ad SDK type RenderResult.
package dramerex;

public interface RenderResult {
}
