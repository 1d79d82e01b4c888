package app.norvator.tv.norvator.openx

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.providers.Api
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * An OpenX ad banner: the banner the ad server delivers for the zone of an ad slot, shown as its image.
 * Hidden while there is none (no zone configured, no ad, or the server can't be reached).
 */
class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    /** OpenX delivery: avw.php gives the image of a banner of the zone; source is the optional targeting. */
    interface OpenXDelivery {
        @GET("www/delivery/avw.php")
        fun banner(@Query("zoneid") zoneId: Int, @Query("source") source: String?, @Query("cb") cacheBuster: Long): Single<Response<ResponseBody>>
    }

    init {
        adjustViewBounds = true
        visibility = GONE
    }

    /** Asks the ad server (at the app's server URL) for the banner of the slot's zone; stops when [destroyEvent] comes. */
    fun bindAd(dp: DataProvider, adType: AdType, source: String?, destroyEvent: Maybe<Boolean>) {
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val zone = dp.config().adZone(adType.getParameter(landscape)) ?: return
        val request = Api.create(dp.webRequest().getBaseUrl(), OpenXDelivery::class.java)
            .banner(zone, source, System.currentTimeMillis())
            .flatMapMaybe { response ->
                Maybe.fromCallable<Bitmap> { response.body()?.takeIf { response.code() == 200 }?.byteStream()?.use(BitmapFactory::decodeStream) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bitmap ->
                setImageBitmap(bitmap)
                visibility = VISIBLE
            }, { visibility = GONE })
        destroyEvent.subscribe { request.dispose() }
    }

    /** The slot shows no ad on this screen. */
    fun hide() {
        visibility = GONE
    }
}
