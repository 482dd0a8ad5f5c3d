// Stand-in for the ad SDK type Span.
package dramerex;

public class Span implements AutoCloseable {
    public void recordError(Throwable error) {
    }

    public void markFailed(Throwable error) {
    }

    @Override
    public void close() {
    }
}
