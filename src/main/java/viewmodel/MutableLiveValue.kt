package viewmodel

import androidx.lifecycle.MutableLiveData

/** LiveData that always has a value, starting with [initial]. */
class MutableLiveValue<T>(initial: T) : MutableLiveData<T>(initial) {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(): T = super.getValue() as T
}
