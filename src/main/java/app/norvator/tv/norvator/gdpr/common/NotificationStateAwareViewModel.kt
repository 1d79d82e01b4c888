package app.norvator.tv.norvator.gdpr.common

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import viewmodel.MutableLiveValue

/**
 * Keeps areNotificationsEnabled in step with the system notification setting by rechecking it on
 * every ON_RESUME of the app lifecycle owner. It starts as false until the first resume check. The
 * observer is added in init and removed in onCleared, so it lives exactly as long as the view
 * model.
 */
abstract class NotificationStateAwareViewModel(
        private val notificationManager: NotificationManagerCompat,
        private val appLifecycleOwner: LifecycleOwner
) : ViewModel() {
    protected val areNotificationsEnabled = MutableLiveValue(false)
    private val lifecycleObserver: LifecycleObserver

    init {
        lifecycleObserver = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                val areNotificationsEnabled = notificationManager.areNotificationsEnabled()
                // Writes only when the value differs, avoiding redundant updates.
                if (this@NotificationStateAwareViewModel.areNotificationsEnabled.value != areNotificationsEnabled) {
                    this@NotificationStateAwareViewModel.areNotificationsEnabled.value = areNotificationsEnabled
                }
            }
        }
        // Lifecycle registration catches a new observer up to the current state, so an already
        // resumed owner triggers a check at once.
        appLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    override fun onCleared() {
        super.onCleared()
        appLifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }

}
