/*
 * Builds a BackButtonHandler from the provider's instance, cast to BackButtonGmsgHandler.
 */
package dramerex

class BackButtonHandlerProvider(val backButtonGmsgHandler: InstanceProvider) : ComponentFactory {

  override fun get(): BackButtonHandler? {
    return BackButtonHandler(backButtonGmsgHandler.get() as BackButtonGmsgHandler)
  }
}
