/*
 * Names the two banner kinds that BannerData carries.
 */
package app.norvator.tv.norvator.model

enum class BannerType {
    CHANNEL, OWNER
}
