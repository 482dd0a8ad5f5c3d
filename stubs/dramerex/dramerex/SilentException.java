// Stand-in for the ad SDK type SilentException.
package dramerex;

public class SilentException extends RuntimeException {
}
