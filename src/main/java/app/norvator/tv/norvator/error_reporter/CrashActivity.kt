/*
 * Shows the error text passed in EXTRA_ERROR and offers a restart. The restart opens
 * SplashActivity as the root of a fresh task and closes this screen. Nothing else in the app is
 * involved here.
 */
package app.norvator.tv.norvator.error_reporter

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import nl.streamgroup.skylinkcz.R

/** Shown after a crash: what happened, and a restart through the launcher. */
class CrashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crash_activity)
        findViewById<TextView>(R.id.crash_details)!!.text = intent.getStringExtra(EXTRA_ERROR)
        findViewById<Button>(R.id.restart_button)!!.setOnClickListener {
            // CLEAR_TASK together with NEW_TASK removes every activity left in the task, so the
            // splash screen starts the app from a clean back stack.
            startActivity(Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            finish()
        }
    }

    companion object {
        /**
         * The caller puts the error text under this key. When it is missing, the details view is
         * left empty.
         */
        const val EXTRA_ERROR = "error"
    }
}
