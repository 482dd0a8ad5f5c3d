// Stand-in for the ad SDK type Tracing.
package dramerex;

import java.util.List;

public final class Tracing {
    public static Span startSpan(CuiName name, List<Object> links, boolean isRoot) {
        return new Span();
    }

    public static Context currentContext() {
        return new Context();
    }

    public static class Context {
        public void attach(TraceMetaSet traceMetaSet) {
        }
    }
}
