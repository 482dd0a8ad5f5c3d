// Stand-in for the ad SDK type BackButtonHandler.
package dramerex;

public class BackButtonHandler {
    public final BackButtonGmsgHandler backButtonGmsgHandler;

    public BackButtonHandler(BackButtonGmsgHandler backButtonGmsgHandler) {
        this.backButtonGmsgHandler = backButtonGmsgHandler;
    }
}
