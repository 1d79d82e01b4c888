/*
 * Each edit that brings the PIN to four characters fires a checkPin call on the IO scheduler with
 * the account secret. The reply's "valid" field decides the outcome on the main thread. A failed
 * call maps to a generic error message. The check's subscription is kept so onDestroy can dispose
 * it.
 */
package app.norvator.tv.norvator.parentalcontrol

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.pvr.RecordingsApi
import app.norvator.tv.norvator.vod.PinView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import nl.streamgroup.skylinkcz.R

/**
 * Asks for the user's parental PIN and checks it at the backend: RESULT_OK only for the right PIN;
 * a wrong one is said and asked again; leaving the screen is RESULT_CANCELED.
 */
class ParentalPinActivity : BaseActivity() {

    private lateinit var pinView: PinView
    private lateinit var errorView: TextView
    private var check: Disposable? = null

    override fun getPageName(): String = "parental_pin_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupTitle(R.string.parental_pin_title, false, layoutInflater.inflate(R.layout.activity_parental_pin, null))
        pinView = findViewById(R.id.pin_view)!!
        errorView = findViewById(R.id.pin_error)!!
        // Set before any input, so every exit other than accept reports cancelled.
        setResult(Activity.RESULT_CANCELED)
        pinView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Fires on each edit that reaches exactly four characters. reject clears the
                // field, so the next attempt starts from empty.
                if (s?.length == PIN_LENGTH) check(s.toString())
            }
        })
    }

    private fun check(pin: String) {
        val dp = ExApplication.getDataProvider()
        // A reply without a "valid" key counts as a wrong PIN.
        check = RecordingsApi.create(dp).checkPin(dp.account().secret(), RecordingsApi.PinRequest(pin))
            .map { it.get("valid")?.asBoolean ?: false }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ valid -> if (valid) accept() else reject(R.string.parental_pin_wrong) }, { reject(R.string.unknown_error_message) })
    }

    private fun accept() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun reject(message: Int) {
        errorView.setText(message)
        errorView.visibility = View.VISIBLE
        // Clearing calls afterTextChanged with length 0, which starts no check.
        pinView.text?.clear()
    }

    override fun onDestroy() {
        check?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val PIN_LENGTH = 4

        @JvmStatic
        fun startForResult(activity: Activity, requestCode: Int) {
            // The outcome arrives in the caller's onActivityResult under requestCode.
            activity.startActivityForResult(Intent(activity, ParentalPinActivity::class.java), requestCode)
        }
    }
}
