/*
 * Holds the user's GDPR consents for the configuration screens. The first call to consents()
 * starts a background fetch, whose result is set on the LiveData on the main thread. setAccepted
 * then edits that list in memory and records each change by id, and onCloseRequested posts only
 * the recorded changes. Fragments that get this ViewModel from the activity's provider share one
 * instance, so the pending map connects every toggle to the final save. Load and save failures
 * both end up as a message in error.
 */
package configure

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.providers.Api
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The user's GDPR consents: loaded from the backend, changed on the screens, and the changes saved
 * when the configuration is closed.
 */
class GdprViewModel(private val dataProvider: DataProvider) : ViewModel() {
    /**
     * The GDPR endpoints use the same base URL as the app's other web requests.
     */
    private val api = Api.create(dataProvider.webRequest().getBaseUrl(), GdprApi::class.java)
    private val disposables = CompositeDisposable()
    /**
     * Pending choices keyed by consent id, in first-changed order. An id stays here once changed,
     * even if it is later set back to its loaded value, and the latest value wins.
     */
    private val changes = LinkedHashMap<String, Boolean>()
    private val consents = MutableLiveData<List<Consent>>()
    /**
     * Holds the message of the last failed load or save.
     */
    val error = MutableLiveData<String?>()

    fun consents(): LiveData<List<Consent>> {
        // A fetch starts only while no list has arrived. A failed load leaves the value null, so
        // the next call tries again.
        if (consents.value == null) load()
        return consents
    }

    fun consent(id: String): Consent? = consents.value?.firstOrNull { it.id == id }

    private fun load() {
        disposables.add(api.consents(dataProvider.account().secret())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ consents.value = it }, { error.value = it.message }))
    }

    fun setAccepted(id: String, accepted: Boolean) {
        // Toggles before the consents have loaded are dropped.
        val current = consents.value ?: return
        // A value equal to the stored one records nothing, so re-applying the current state to the
        // switch cannot add a change.
        if (current.firstOrNull { it.id == id }?.accepted == accepted) return
        changes[id] = accepted
        consents.value = current.map { if (it.id == id) it.copy(accepted = accepted) else it }
    }

    /** Saves the changed choices; nothing is sent when nothing changed. */
    fun onCloseRequested() {
        if (changes.isEmpty()) return
        // Sends a copy, so later edits to changes don't alter the request body. The map is cleared
        // only after a successful answer. Failures use postValue because this callback runs on the
        // io thread.
        api.save(dataProvider.account().secret(), HashMap(changes))
            .subscribeOn(Schedulers.io())
            .subscribe({ changes.clear() }, { error.postValue(it.message) })
    }

    /**
     * Drops the load subscription when the ViewModel goes away.
     */
    override fun onCleared() = disposables.clear()
}
