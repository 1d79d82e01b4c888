/*
 * Fixed set of player banner kinds: CHANNEL and OWNER.
 */
package app.norvator.tv.norvator.model

enum class PlayerBannerType {
    CHANNEL, OWNER
}
