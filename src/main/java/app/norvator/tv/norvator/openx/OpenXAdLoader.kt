package app.norvator.tv.norvator.openx

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.providers.Api
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Loads the OpenX banner of an ad slot for a grid (the ad takes the grid's first place): the zone of the
 * ad type's slot from the config, the image from the ad server at the app's server URL, [tag] as targeting.
 */
class OpenXAdLoader(
    private val context: Context,
    private val dp: DataProvider,
    private val adType: AdType,
    private val tag: String?,
    private val onEnd: Maybe<Boolean>
) {
    /** Hands the banner's image to [onAd] on the main thread; nothing when there is no zone or no ad. */
    fun load(onAd: (Bitmap) -> Unit) {
        val landscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val zone = dp.config().adZone(adType.getParameter(landscape)) ?: return
        val request = Api.create(dp.webRequest().getBaseUrl(), BannerView.OpenXDelivery::class.java)
            .banner(zone, tag, System.currentTimeMillis())
            .flatMapMaybe { response ->
                Maybe.fromCallable<Bitmap> { response.body()?.takeIf { response.code() == 200 }?.byteStream()?.use(BitmapFactory::decodeStream) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onAd(it) }, { })
        onEnd.subscribe { request.dispose() }
    }
}
