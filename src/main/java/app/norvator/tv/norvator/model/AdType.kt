/*
 * Wraps an ad source string and maps it to a banner parameter name. A splash source picks a
 * portrait or landscape parameter, a discovery source picks the small banner, and every other
 * source, NONE included, falls back to the top banner.
 */
package app.norvator.tv.norvator.model

class AdType(var source: String = NONE) {

    override fun toString(): String {
        return source
    }

    /**
     * Compares only the source strings, so two separate instances with the same source match.
     */
    fun equal(adType: AdType): Boolean {
        return source == adType.source
    }

    /**
     * For example, "splash" with isLand true gives LAND_SPLASH_PARAMETER, while "discovery_top"
     * does not match DISCOVERY exactly and gives TOP_BANNER.
     */
    fun getParameter(isLand: Boolean): String {
        return when (source) {
            SPLASH -> if (isLand) LAND_SPLASH_PARAMETER else PORT_SPLASH_PARAMETER
            DISCOVERY -> SMALL_BANNER
            else -> TOP_BANNER
        }
    }

    /**
     * True for every source except SPLASH.
     */
    fun isNotFullScreenBanner(): Boolean {
        return source == NONE || source != SPLASH
    }

    /**
     * True for every source except DISCOVERY, so DISCOVERY_TOP still counts as normal size.
     */
    fun isNormalSizeBanner(): Boolean {
        return source == NONE || source != DISCOVERY
    }

    companion object {
        const val NONE = ""
        const val SPLASH = "splash"
        const val CATCHUP = "aired_shows"
        const val TV = "tv_"
        const val VOD_MOVIES = "movies"
        const val VOD_SERIES = "series"
        const val TV_GUIDE = "guide"
        const val DISCOVERY = "discovery"

        const val DISCOVERY_TOP = "discovery_top"

        const val CATCHUP_MAIN = CATCHUP
    }

    /**
     * These are instance properties, not constants, so every AdType carries its own copies.
     */
    val TOP_BANNER = "MobileDevice.Top.Banner"
    val SMALL_BANNER = "MobileDevice.Small.Banner"
    val PORT_SPLASH_PARAMETER = "MobileDevice.Port.Splash.Banner"
    val LAND_SPLASH_PARAMETER = "MobileDevice.Land.Splash.Banner"

}
