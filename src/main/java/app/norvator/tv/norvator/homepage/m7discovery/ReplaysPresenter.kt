package app.norvator.tv.norvator.homepage.m7discovery

import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.home.DiscoveryPageElements
import app.norvator.tv.norvator.model.home.DiscoverySection
import app.norvator.tv.norvator.providers.Api
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Loads the discovery sections' items from the backend (on the main thread when they arrive) and keeps
 * them for the screen's life, so a rotated screen shows them again without loading.
 */
class ReplaysPresenter(private val dp: DataProvider) : ViewModel() {

    private val loaded = HashMap<DiscoverySection, Single<List<DiscoveryItem>>>()

    fun items(section: DiscoverySection): Single<List<DiscoveryItem>> = loaded.getOrPut(section) {
        Api.create(dp.webRequest().getBaseUrl(), DiscoveryApi::class.java).section(
            dp.account().secret(), section.type.value, section.name.ifEmpty { null }, section.owner.ifEmpty { null },
            section.days, section.genreValues.joinToString(",").ifEmpty { null }, section.superGenreIdx,
            section.stationIds.joinToString(",").ifEmpty { null }
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { loaded.remove(section) }
            .cache()
    }

    /** The items of these section types (all when null) are loaded anew the next time they are asked for. */
    fun reload(types: Set<DiscoveryPageElements>?) {
        loaded.keys.removeAll { types == null || it.type in types }
    }
}
