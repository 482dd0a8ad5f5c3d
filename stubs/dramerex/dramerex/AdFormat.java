// Stand-in for the ad SDK type AdFormat.
package dramerex;

public enum AdFormat {
    ICON_AD
}
