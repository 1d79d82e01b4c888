package app.norvator.tv.norvator.vod.filters

import android.os.Bundle
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.owner.Owner
import app.norvator.tv.norvator.tvguide.Filter
import app.norvator.tv.norvator.tvguide.FilterContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The filters of a VOD page: the genres of its owners' VODs (from the backend), the user's choice (kept
 * in the saved state under "filters", with the owners) and the [listener] that gets each choice.
 */
class VodFilterSource private constructor(
    private val dp: DataProvider,
    private val listener: ResultListener<List<Filter>>,
    private val owners: ArrayList<Owner>,
    chosen: List<Filter>
) : FilterContract.FilterSource {

    private val chosen = ArrayList(chosen)

    @Suppress("UNCHECKED_CAST")
    constructor(dp: DataProvider, listener: ResultListener<List<Filter>>, savedState: Bundle) : this(
        dp, listener, savedState.getSerializable(OWNERS) as? ArrayList<Owner> ?: arrayListOf(),
        savedState.getParcelableArrayList<Filter>(FILTERS).orEmpty()
    )

    constructor(dp: DataProvider, listener: ResultListener<List<Filter>>, owners: List<Owner>) : this(dp, listener, ArrayList(owners), emptyList())

    override fun loadFilters(callback: ResultListener<List<Filter>>) {
        dp.vod().genres(owners).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ genres ->
                callback.give(genres.map { genre -> Filter(GENRE, genre, genre, chosen.any { it.group == GENRE && it.id == genre }) })
            }, { callback.give(chosen.map { Filter(it.group, it.id, it.name, true) }) })
    }

    override fun applyFilters(chosen: List<Filter>) {
        this.chosen.clear()
        this.chosen.addAll(chosen)
        listener.give(ArrayList(chosen))
    }

    override fun restoreFilters() = listener.give(ArrayList(chosen))

    override fun saveState(state: Bundle) {
        state.putParcelableArrayList(FILTERS, chosen)
        state.putSerializable(OWNERS, owners)
    }

    companion object {
        const val FILTERS = "filters"
        const val GENRE = "genre"
        private const val OWNERS = "VodFilterSource.owners"

        /** The genres chosen among [filters] (what the backend narrows a VOD list by). */
        @JvmStatic
        fun genresOf(filters: List<Filter>?): List<String> = filters.orEmpty().filter { it.group == GENRE && it.isSelected }.map { it.id }
    }
}
