// Stand-in for the ad SDK type BackButtonGmsgHandler.
package dramerex;

public class BackButtonGmsgHandler {
}
