package common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.LoginActivity
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object UiHelper {
    /** A snackbar with [message], lifted by [translationY] above the system bars. */
    fun showSnackbar(view: View, message: String, translationY: Float) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).apply { this.view.translationY = -translationY }.show()
    }

    /**
     * Opens the login screen and waits for it: logged in is [LoginResult.Success], or [LoginResult.Prompt]
     * when the account has not answered the consents yet; else [LoginResult.Cancelled].
     */
    suspend fun awaitLogin(activity: Activity): LoginResult = suspendCancellableCoroutine { cont ->
        val registry = (activity as ComponentActivity).activityResultRegistry
        var launcher: androidx.activity.result.ActivityResultLauncher<Intent>? = null
        launcher = registry.register("await_login", ActivityResultContracts.StartActivityForResult()) { result ->
            launcher?.unregister()
            val loggedIn = result.resultCode == Activity.RESULT_OK && ExApplication.getDataProvider().account().isLoggedIn()
            val consentsAsked = ExApplication.getDataProvider().sharedPrefs().getBoolean(CONSENTS_ASKED, false)
            if (cont.isActive) cont.resume(when {
                !loggedIn -> LoginResult.Cancelled
                consentsAsked -> LoginResult.Success
                else -> LoginResult.Prompt
            })
        }
        launcher.launch(Intent(activity, LoginActivity::class.java))
        cont.invokeOnCancellation { launcher.unregister() }
    }

    fun openUrl(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Set once the account's consents were asked (the GDPR screen was shown after a login). */
    const val CONSENTS_ASKED = "tvapi.consentsAsked"
}
