/*
 * Banner variant holding optional image and action URLs plus its banner data.
 */
package app.norvator.tv.norvator.model

data class PlayerBanner(override val imageUrl: String?,
                        override val actionUrl: String?,
                        val bannerData: BannerData)
    : Banner()
