/*
 * Checks the two fields when the button is clicked and returns them as the activity's result, then
 * closes the screen. The result Intent carries the NORVATOR login type key, so whoever reads it
 * can tell which login produced the credentials. The extras use the key names from LoginPresenter.
 */
package app.norvator.tv.norvator.login.login_types.norvator

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import app.norvator.tv.norvator.login.LoginPresenter
import app.norvator.tv.norvator.login.LoginType
import nl.streamgroup.skylinkcz.R

/** The credentials screen of the operator account login: hands username and password to the login screen. */
class NorvatorLoginActivity : AppCompatActivity(), PageTrackable {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.norvator_login_activity)
        val username = findViewById<EditText>(R.id.username)!!
        val password = findViewById<EditText>(R.id.password)!!
        findViewById<Button>(R.id.login_button)!!.setOnClickListener {
            // A username of only spaces counts as missing, but a password of only spaces passes.
            // The error is always shown on the username field, even when only the password is
            // empty.
            if (username.text.isBlank() || password.text.isEmpty()) {
                username.error = getString(R.string.login_credentials_missing)
                return@setOnClickListener
            }
            // The username is trimmed before it is returned; the password goes out exactly as
            // typed.
            setResult(Activity.RESULT_OK, Intent()
                .putExtra(LoginPresenter.EXTRA_TYPE, LoginType.NORVATOR.key)
                .putExtra(LoginPresenter.EXTRA_USERNAME, username.text.toString().trim())
                .putExtra(LoginPresenter.EXTRA_PASSWORD, password.text.toString()))
            finish()
        }
    }

    /**
     * Name under which PageTrackable reports this screen.
     */
    override fun getPageName(): String = "norvator_login_page"
}
