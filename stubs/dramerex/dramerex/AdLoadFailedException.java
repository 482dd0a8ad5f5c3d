// Stand-in for the ad SDK type AdLoadFailedException.
package dramerex;

public class AdLoadFailedException extends AdLoadException {
    public AdLoadFailedException(Throwable cause) {
        super(cause);
    }
}
