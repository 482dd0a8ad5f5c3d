// Stand-in for the ad SDK type AdRequestProvider.
package dramerex

interface AdRequestProvider {
  fun getAdFormat(): AdFormat

  suspend fun createAd(): SuccessResult?
}
