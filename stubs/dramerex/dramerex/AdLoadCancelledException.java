// Stand-in for the ad SDK type AdLoadCancelledException.
package dramerex;

public class AdLoadCancelledException extends AdLoadException {
    public AdLoadCancelledException(Throwable cause) {
        super(cause);
    }
}
