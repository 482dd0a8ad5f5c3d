// Stand-in for the ad SDK type TraceMetaSet.
package dramerex;

public class TraceMetaSet {
    public final SpanMeta spanMeta = new SpanMeta();
    public final EventMeta eventMeta = new EventMeta();
    public final RequestMeta requestMeta = new RequestMeta();
    public final SessionMeta sessionMeta = new SessionMeta();

    public static class SpanMeta {
    }

    public static class EventMeta {
    }

    public static class RequestMeta {
        public String uniqueRenderId;
        public String adErrorLogger;
        public int maxReloadCount;
        public String configurationId;
        public String configurationName;
    }

    public static class SessionMeta {
    }
}
