/*
 * Sends the user back to login when the app comes to the foreground without a logged-in account.
 * On ON_START, if the feature flag is on and the account is not logged in, it looks at the
 * application's foreground activity. It skips the login, splash and crash screens and anything
 * that is not an AppCompatActivity. It starts login only when a saved login exists.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.error_reporter.CrashActivity
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.login.splash.SplashActivity

class AppLifecycleListener(private val applicationContext: Context) : LifecycleObserver {


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        if (ExApplication.getFeatureFlags().isLoginCheckOnStartEnabled() && !ExApplication.getDataProvider().account().isLoggedIn()) {
            checkCurrentActivity()
        }
    }

    private fun checkCurrentActivity() {
        // Assumes the context given to the constructor is the ExApplication instance; any other
        // context makes this cast throw.
        val activity = (applicationContext as ExApplication).foregroundActivity
        if (isEligibleActivity(activity)) {
            activity?.let {
                relaunchLogin(it as AppCompatActivity)
            }
        }
    }

    private fun isEligibleActivity(activity: Activity?) =
            activity != null &&
            activity !is LoginActivity &&
            activity !is SplashActivity &&
            activity !is CrashActivity &&
            activity is AppCompatActivity

    private fun relaunchLogin(activity: AppCompatActivity) {
        if (ExApplication.getDataProvider().account().getSavedLogin() == null) return
        LoginActivity.startLogin(activity)
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {

    }
}
