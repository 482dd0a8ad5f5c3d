// Stand-in for the ad SDK type AdLoadException.
package dramerex;

public class AdLoadException extends Exception {
    public AdLoadException(Throwable cause) {
        super(cause);
    }
}
