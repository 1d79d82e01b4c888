package app.norvator.tv.norvator.vod

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.AdType

/** The series of a VOD grid, with the series ad. */
class SeriesPresenter(private val dp: DataProvider) : ListPresenter.Factory {
    override val adType = AdType(AdType.VOD_SERIES)

    override fun page(query: ListPresenter.Query, offset: Int, limit: Int) =
        dp.vod().list(query.owner, query.ownersType, query.feed, "series", query.genres, offset, limit)
}
