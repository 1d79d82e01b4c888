/*
 * Implements the quality picker's callbacks. A selected quality asks the shared repository to
 * download the asset at that bitrate, subscribed on an IO thread. A failed start, or any picker
 * error, shows a translated long toast on the main thread.
 */
package xf

import android.content.Context
import android.widget.Toast
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import quality.BitrateSelection
import sf.DownloadComponentInitializer
import translation.Translator
import tv.norvator.download_to_go.exoplayer.model.DownloadError

/** The quality picker's listener: the chosen quality starts the asset's download; an error is told. */
class DownloadStarter(private val context: Context) : DownloadQualityView.QualityListener {
    override fun onQualitySelected(shortAsset: ShortAsset?, quality: BitrateSelection) {
        // A null asset starts nothing and shows nothing.
        val asset = shortAsset ?: return
        DownloadComponentInitializer.repository(context).startDownload(asset, quality.bitrate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { toast("sg.ui.download.error") })
    }

    /**
     * Every DownloadError shows the Wi-Fi-only message, whatever its state.
     */
    override fun onQualityError(shortAsset: ShortAsset?, quality: BitrateSelection, state: DownloadError) {
        toast("sg.ui.download.wifi.only")
    }

    /**
     * A new Translator is made for each toast; a key with no string resource shows the key itself.
     */
    private fun toast(key: String) = Toast.makeText(context, Translator(context).translate(key), Toast.LENGTH_LONG).show()
}
