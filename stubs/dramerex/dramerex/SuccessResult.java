// Stand-in for the ad SDK type SuccessResult.
package dramerex;

public class SuccessResult {
    public final Object value;

    public SuccessResult(Object value) {
        this.value = value;
    }
}
