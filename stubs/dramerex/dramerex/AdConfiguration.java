// Stand-in for the ad SDK type AdConfiguration.
package dramerex;

public class AdConfiguration {
    public final String configurationId;
    private final String configurationName;
    private final long renderTimeout;

    public AdConfiguration(String configurationId, String configurationName, long renderTimeout) {
        this.configurationId = configurationId;
        this.configurationName = configurationName;
        this.renderTimeout = renderTimeout;
    }

    public String configurationName() {
        return configurationName;
    }

    /** In milliseconds. */
    public long renderTimeout() {
        return renderTimeout;
    }
}
