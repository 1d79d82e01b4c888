/*
 * Turns a channel icon URL into its "_m.png" image URL; null or empty input gives "".
 */
package app.norvator.tv.norvator.ds.models.channel

object UViewChannel {
    @JvmStatic
    fun getUrlToImageForChannel(channelIconUrl: String?): String =
        if (channelIconUrl.isNullOrEmpty()) {
            ""
        } else {
            "${channelIconUrl}_m.png"
        }
}
