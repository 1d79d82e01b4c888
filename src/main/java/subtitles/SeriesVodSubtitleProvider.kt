package subtitles

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import translation.Translator
import java.util.Locale
import javax.inject.Inject

/** The subtitle of an asset in a row: season and episode of an episode, else the asset's label. */
class SeriesVodSubtitleProvider @Inject constructor(private val translator: Translator) {
    fun subtitle(asset: ShortAsset, locale: Locale?): String? {
        val vod = asset as? ShortVod
        return when {
            vod?.seriesEpisode != null -> String.format(locale ?: Locale.getDefault(),
                translator.translate("sg.ui.asset.episode"), vod.seriesSeason.orEmpty(), vod.seriesEpisode)
            asset is ShortSeriesVod -> translator.translate("sg.ui.asset.series")
            else -> asset.label
        }
    }
}
