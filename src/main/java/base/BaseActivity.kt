package base

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import app.norvator.tv.norvator.login.LoginActivity
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import prefs.AppPrefs
import translation.Translator

/** A view model that asks its screen to show a message dialog by its text key. */
interface DialogIdsOwner {
    val dialogIds: LiveData<String>
}

/** The session's logouts, as the app announces them (the "Redirect" local broadcast). */
class SessionEvents(private val context: Context) {
    fun logoutEvents(): Flow<Intent> = callbackFlow {
        val receiver = object : android.content.BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                trySend(intent)
            }
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(REDIRECT))
        awaitClose { LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver) }
    }

    companion object {
        const val REDIRECT = "Redirect"
    }
}

/**
 * Base of the TV-API generation's screens: the screen's view model and name, texts by key, the app's
 * preferences, session events; a screen that does not handle login itself needs a logged-in account.
 */
abstract class BaseActivity : AppCompatActivity(), PageTrackable {
    abstract val activityViewModel: ViewModel
    abstract val screenName: String
    open val isLoginHandlingActivity: Boolean = false

    val localizer: Translator by lazy { Translator(this) }
    val preferences: AppPrefs by lazy { AppPrefs(ExApplication.getDataProvider().sharedPrefs()) }
    val sessionEvents: SessionEvents by lazy { SessionEvents(applicationContext) }

    override fun getPageName(): String = screenName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isLoginHandlingActivity && !ExApplication.getDataProvider().account().isLoggedIn()) {
            LoginActivity.startLogin(this)
            finish()
        }
    }

    /** Shows the dialogs the view model asks for (by text key). */
    fun observeDialogIds() {
        (activityViewModel as? DialogIdsOwner)?.dialogIds?.observe(this) { id ->
            AlertDialog.Builder(this).setMessage(localizer.getString(id)).setPositiveButton(android.R.string.ok, null).show()
        }
    }

    open fun lockPortraitOnPhone() = Unit
}
