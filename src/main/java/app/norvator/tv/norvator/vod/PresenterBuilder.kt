package app.norvator.tv.norvator.vod

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.feed.Feed
import app.norvator.tv.norvator.model.owner.Owner
import app.norvator.tv.norvator.model.owner.OwnersType
import app.norvator.tv.norvator.tvguide.Filter
import io.reactivex.Maybe

/** Collects what a VOD grid lists (an owner, an owners type with a category, or a feed) and makes its presenter. */
class PresenterBuilder {
    var ownersType: OwnersType? = null
    var categoryName: String? = null
    var filters: ArrayList<Filter>? = null
    var feed: Feed? = null
    var owner: Owner? = null
    lateinit var dataProvider: DataProvider
    lateinit var view: VodsContract.VodsViewContract
    lateinit var onDetach: Maybe<Boolean>
    lateinit var factory: ListPresenter.Factory

    fun setOwnersType(ownersType: OwnersType?) = apply { this.ownersType = ownersType }
    fun setCategoryName(categoryName: String?) = apply { this.categoryName = categoryName }
    fun setFilters(filters: ArrayList<Filter>?) = apply { this.filters = filters }
    fun setFeed(feed: Feed?) = apply { this.feed = feed }
    fun setOwner(owner: Owner?) = apply { this.owner = owner }
    fun setDataProvider(dataProvider: DataProvider) = apply { this.dataProvider = dataProvider }
    fun setView(view: VodsContract.VodsViewContract) = apply { this.view = view }
    fun setOnDetach(onDetach: Maybe<Boolean>) = apply { this.onDetach = onDetach }
    fun setFactory(factory: ListPresenter.Factory) = apply { this.factory = factory }

    /** The VODs of the owner, or of the owners type and category; with the factory's ad. */
    fun createVodOwnersPresenter(): ListPresenter = ListPresenter(this, factory.adType)

    /** The VODs of the feed; feeds have no ad. */
    fun createVodFeedPresenter(): ListPresenter = ListPresenter(this, null)
}
