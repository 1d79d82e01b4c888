package livetvpager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Asks for the live channels' collections to be loaded again (what is on now changes). */
class CollectionRefreshViewModel : ViewModel() {
    fun refresh() {
        requests.value = (requests.value ?: 0) + 1
    }

    companion object {
        private val requests = MutableLiveData(0)

        /** The refresh requests, counted: each new value is one more. */
        val refreshes: LiveData<Int> get() = requests
    }
}
