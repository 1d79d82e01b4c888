/*
 * Holds two unrelated helpers: one installs LeakCanary's watcher, the other loads a Usabilla
 * feedback form whose id comes from shared preferences. The form load is asynchronous. A flag set
 * by the destroy event lets the callbacks drop the result once the caller is gone. Whichever
 * callback runs disposes the subscription to that event.
 */
package app.norvator.tv.norvator

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.norvator.tv.norvator.settings.usabilla_forms.UsabillaFormListener
import com.usabilla.sdk.ubform.FormClient
import com.usabilla.sdk.ubform.Usabilla
import com.usabilla.sdk.ubform.UsabillaFormCallback
import io.reactivex.Maybe
import leakcanary.AppWatcher

object LeakCanaryInitializer {

    /** Watches destroyed activities, fragments and view models for leaks. */
    @JvmStatic
    fun init(application: Application) {
        // Installs only on the first call, so init can be called again.
        if (!AppWatcher.isInstalled) AppWatcher.manualInstall(application)
    }

    /** Settings key of the Usabilla form the feedback page shows. */
    const val USABILLA_FORM_ID = "settings.usabillaFormId"

    /** Loads the form set in the settings into [listener]; nothing is delivered after [destroyEvent]. */
    @JvmStatic
    fun loadUsabillaForm(context: Context, prefs: SharedPreferences, destroyEvent: Maybe<Boolean>, listener: UsabillaFormListener) {
        val formId = prefs.getString(USABILLA_FORM_ID, null)
        // A missing, empty or whitespace-only id fails at once, before the SDK is initialised.
        if (formId.isNullOrBlank()) {
            listener.onFormLoadFailed()
            return
        }
        var destroyed = false
        // If destroyEvent has already completed before the load ends, the flag is true and neither
        // listener method is called.
        val watch = destroyEvent.subscribe { destroyed = true }
        Usabilla.INSTANCE.initialize(context, context.packageName)
        Usabilla.INSTANCE.loadFeedbackForm(formId, object : UsabillaFormCallback {
            override fun formLoadSuccess(form: FormClient) {
                watch.dispose()
                if (!destroyed) listener.onFormLoaded(form.fragment)
            }

            override fun formLoadFail() {
                watch.dispose()
                if (!destroyed) listener.onFormLoadFailed()
            }

            // Changes to the button text are ignored.
            override fun mainButtonTextUpdated(text: String) = Unit
        })
    }
}
