/*
 * Checks that BackButtonHandlerProvider.get builds a BackButtonHandler around the very handler its
 * supplier lambda returns.
 */
package dramerex;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BackButtonHandlerProviderTest {

    @Test
    public void getWrapsTheProvidedGmsgHandler() {
        BackButtonGmsgHandler gmsgHandler = new BackButtonGmsgHandler();
        BackButtonHandler handler = new BackButtonHandlerProvider(() -> gmsgHandler).get();
        assertSame(gmsgHandler, handler.backButtonGmsgHandler);
    }
}
