/*
 * PIN step of the pick&mix flow. The activity acts as the PinView of a PickMixPinPresenterImpl. It
 * gives the presenter the offer arguments and asks it to confirm once four characters are typed.
 * The presenter enables or disables input and reports success or errors back. Success broadcasts
 * "offerChanged" locally before returning RESULT_OK.
 */
package app.norvator.tv.norvator.pick_mix

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.model.channel.PickMixOffer
import app.norvator.tv.norvator.vod.PinView
import nl.streamgroup.skylinkcz.R

/** Confirms a pick&mix choice with the user's PIN: RESULT_OK once the backend has saved it; a wrong PIN is said and cleared. */
class PickMixPinActivity : BaseActivity(), PickMixPinView.PinView {

    private val presenter: PickMixPinView.PickMixPinPresenter = PickMixPinPresenterImpl()
    private lateinit var pinView: PinView
    private lateinit var message: TextView

    override fun getLayoutResId() = R.layout.activity_pick_mix_pin

    override fun getPageName() = "pick_mix_pin_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupTitle(R.string.pick_and_mix, false, null)
        pinView = findViewById(R.id.pin)!!
        message = findViewById(R.id.pin_message)!!
        presenter.attach(this)
        // Saved state wins over the intent, so a recreated screen gets back the arguments written
        // by the presenter's saveState.
        presenter.loadArguments(savedInstanceState ?: intent.extras)
        pinView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == PIN_LENGTH) presenter.confirm(s.toString())
            }
        })
    }

    override fun showProgress(inProgress: Boolean) {
        // Input is disabled while the request runs, so no second PIN can be typed meanwhile.
        pinView.isEnabled = !inProgress
    }

    override fun onSaved(offer: PickMixOffer) {
        // Local listeners of "offerChanged" hear of the new pick before this screen finishes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("offerChanged"))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showWrongPin() = showError(getString(R.string.pick_mix_wrong_pin))

    override fun showError(message: String) {
        // The PIN is cleared before the error shows; the emptied text does not trigger confirm.
        pinView.text?.clear()
        this.message.text = message
        this.message.visibility = View.VISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        presenter.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    private companion object {
        const val PIN_LENGTH = 4
    }
}
