// Stand-in for the ad SDK type PlacementIdWrapper.
package dramerex;

public class PlacementIdWrapper {
}
