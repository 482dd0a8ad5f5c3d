// Stand-in for the ad SDK type AdLoader.
package dramerex

interface AdLoader {
  suspend fun loadAd(adErrorLogger: String, maxReloadCount: Int): Any?
}
