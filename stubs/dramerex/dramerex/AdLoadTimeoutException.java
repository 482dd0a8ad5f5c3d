// Stand-in for the ad SDK type AdLoadTimeoutException.
package dramerex;

public class AdLoadTimeoutException extends AdLoadException {
    public AdLoadTimeoutException(Throwable cause) {
        super(cause);
    }
}
