/*
 * Routing starts on first creation, either to home or to a login started for a result. A
 * successful login leads to home, and any other result closes the splash. When the connection is
 * lost, onConnectionLost closes the login and sets a flag, and onResume then routes again once.
 */
package app.norvator.tv.norvator.login.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import app.norvator.tv.norvator.homepage.m7discovery.M7DiscoveryActivity
import app.norvator.tv.norvator.login.LoginActivity
import nl.streamgroup.skylinkcz.R

/**
 * The launcher: a logged-out user goes to the login first; a logged-in one to the home screen.
 */
class SplashActivity : AppCompatActivity(), PageTrackable {

    private var routeOnResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)
        // A re-created splash, after rotation for example, skips routing so that a second login is
        // not started over one that is still open.
        if (savedInstanceState == null) route()
    }

    override fun onResume() {
        super.onResume()
        if (routeOnResume) {
            // The flag is cleared before routing so the route runs only once for each connection
            // loss.
            routeOnResume = false
            route()
        }
    }

    private fun route() {
        if (ExApplication.getDataProvider().account().isLoggedIn()) {
            showHome()
        } else {
            findViewById<TextView>(R.id.splash_status)!!.setText(R.string.splash_logging_in)
            LoginActivity.startLoginAtStart(this, LOGIN_REQUEST)
        }
    }

    private fun showHome() {
        val login = ExApplication.getDataProvider().account().getSavedLogin()
        findViewById<TextView>(R.id.splash_status)!!.text = getString(R.string.splash_logged_in, login?.username ?: "")
        // The splash finishes so that Back from home does not return to it.
        startActivity(Intent(this, M7DiscoveryActivity::class.java)).also { finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // While a reroute is pending, the result of the login closed by onConnectionLost is
        // ignored; otherwise that result would finish the splash.
        if (requestCode != LOGIN_REQUEST || routeOnResume) return
        if (resultCode == Activity.RESULT_OK) showHome() else finish()
    }

    /** The start-up login can't go on: it is redone when the splash is back (after the no-connection screen). */
    fun onConnectionLost() {
        routeOnResume = true
        finishActivity(LOGIN_REQUEST)
    }

    override fun getPageName(): String = "splash_page"

    companion object {
        private const val LOGIN_REQUEST = 1
    }
}
