package app.norvator.tv.norvator.vod

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.AdType

/** The movies of a VOD grid (an owner's, or a feed's), with the movies ad. */
class ReplaysPresenter(private val dp: DataProvider) : ListPresenter.Factory {
    override val adType = AdType(AdType.VOD_MOVIES)

    override fun page(query: ListPresenter.Query, offset: Int, limit: Int) =
        dp.vod().list(query.owner, query.ownersType, query.feed, "movies", query.genres, offset, limit)
}
