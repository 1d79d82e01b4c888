package app.norvator.tv.norvator.catchups

import app.norvator.tv.norvator.model.owner.Owner
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The owners the user can reach, loaded off the main thread; none when they cannot be loaded. */
fun filterOwners(owners: Observable<List<Owner>>): ObservableSource<List<Owner>> =
    owners.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(emptyList())
