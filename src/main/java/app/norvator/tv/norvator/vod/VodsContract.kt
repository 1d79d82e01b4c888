package app.norvator.tv.norvator.vod

import android.os.Bundle
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.owner.OwnersType
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.tvguide.Filter
import io.reactivex.Maybe

/** A VOD grid page and its presenter. */
interface VodsContract {

    interface VodsViewContract {
        /** The first page is there: [movies] is the list the presenter goes on filling. */
        fun initAdapter(movies: List<Vod>, dp: DataProvider, type: AdType?, adTag: String?, owner: OwnersType?, onEnd: Maybe<Boolean>)
        fun showLoading(isLoading: Boolean)
        /**
         * Called for each page after the first: position is where the page starts, listSize its
         * length.
         */
        fun notifyItemRangeChanged(position: Int, listSize: Int)
        fun onFiltersChange()
        fun onBundleUpdate(newBundle: Bundle)
    }

    /**
     * loadMore does nothing while a page is loading or after the last page.
     */
    interface VodsPresenter {
        fun start()
        fun loadMore()
        fun setFilters(filters: ArrayList<Filter>?)
    }
}
