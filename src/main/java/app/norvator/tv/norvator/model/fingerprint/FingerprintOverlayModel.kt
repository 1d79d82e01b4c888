/*
 * Per-channel overlay settings: a screen position, background and text colours, how long the
 * overlay stays, and the subscriber id it belongs to. getDefault builds a fallback with white text
 * on black.
 */
package app.norvator.tv.norvator.model.fingerprint

import android.graphics.Color
import androidx.annotation.ColorInt
import java.util.concurrent.TimeUnit
import kotlin.random.Random

data class FingerprintOverlayModel(
    val channelId: String,
    val position: Int,
    @ColorInt val background: Int,
    @ColorInt val textColor: Int,
    val durationMillis: Long,
    val userSubscriberId: String,
) {
    companion object {
        /**
         * Position is drawn from 1 to 8 because the upper bound is excluded. Duration is 5 to 9
         * whole seconds, so a draw of 7 gives 7000 ms. channelId stays empty.
         */
        fun getDefault(userSubscriberId: String) = FingerprintOverlayModel(
            channelId = "",
            position = Random.nextInt(1, 9),
            background = Color.BLACK,
            textColor = Color.WHITE,
            durationMillis = TimeUnit.SECONDS.toMillis(Random.nextLong(5, 10)),
            userSubscriberId = userSubscriberId
        )
    }
}
