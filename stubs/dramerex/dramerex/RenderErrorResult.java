// Stand-in for the ad SDK type RenderErrorResult.
package dramerex;

public class RenderErrorResult implements RenderResult {
    public final String message;
    public final Throwable cause;

    public RenderErrorResult(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }
}
