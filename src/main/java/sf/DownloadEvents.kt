package sf

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The progress of the running downloads: download id to percent done (-1: not known yet). */
class DownloadProgressEvent {
    private val state = MutableStateFlow<Map<String, Int>>(emptyMap())
    val progress: StateFlow<Map<String, Int>> = state

    suspend fun emit(value: Map<String, Int>) = state.emit(value)
}

/** Raised when downloads were stopped because the storage is (nearly) full. */
class DownloadFullStorageEvent {
    private val state = MutableStateFlow(false)
    val full: StateFlow<Boolean> = state

    fun getValue(): Boolean = state.value

    fun update(value: Boolean) {
        state.value = value
    }
}
