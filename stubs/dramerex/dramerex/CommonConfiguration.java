// Stand-in for the ad SDK type CommonConfiguration.
package dramerex;

public class CommonConfiguration {
}
