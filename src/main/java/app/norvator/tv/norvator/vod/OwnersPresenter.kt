package app.norvator.tv.norvator.vod

import androidx.lifecycle.Lifecycle
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.owner.Owner
import app.norvator.tv.norvator.model.owner.OwnersType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The VOD owners of a page's owners type (all when null) and the content kinds of owners, from the
 * backend; its requests stop when the screen's [stateChanges] say it is destroyed (ON_DESTROY, or true).
 * A failed load gives an empty answer.
 */
class OwnersPresenter(private val dp: DataProvider, private val ownersType: OwnersType?, stateChanges: Observable<*>?) {

    private val requests = CompositeDisposable()

    init {
        stateChanges?.filter { it == Lifecycle.Event.ON_DESTROY || it == true }?.firstElement()?.subscribe { requests.clear() }
    }

    fun loadOwners(listener: ResultListener<List<Owner>>) {
        requests.add(dp.vod().owners(ownersType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener.give(it) }, { listener.give(emptyList()) }))
    }

    /** The content kinds ("movies", "series") of each of [owners], by owner id. */
    fun loadKinds(owners: List<Owner>, listener: ResultListener<Map<String, List<String>>>) {
        requests.add(dp.vod().kinds(owners).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener.give(it) }, { listener.give(emptyMap()) }))
    }
}
