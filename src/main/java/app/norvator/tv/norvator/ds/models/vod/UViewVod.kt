package app.norvator.tv.norvator.ds.models.vod

import android.content.Context
import nl.streamgroup.skylinkcz.R

object UViewVod {
    /** A VOD price as the backend gives it, in hundredths (haléře), shown as "49,90 Kč". */
    @JvmStatic
    fun getPriceString(context: Context, price: Int): String =
        context.getString(R.string.vod_price, price / 100, price % 100)
}
