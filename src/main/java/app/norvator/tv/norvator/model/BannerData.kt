/*
 * Pairs a banner parameter string with the kind of banner it belongs to.
 */
package app.norvator.tv.norvator.model

data class BannerData(val bannerParam: String, val bannerType: BannerType)
