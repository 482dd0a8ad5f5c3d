// Stand-in for the ad SDK type RenderResultTracker.
package dramerex;

import java.util.ArrayList;
import java.util.List;

public final class RenderResultTracker {
    public static final List<TrackedRenderResult> tracked = new ArrayList<>();

    public static void track(TrackedRenderResult result) {
        tracked.add(result);
    }
}
