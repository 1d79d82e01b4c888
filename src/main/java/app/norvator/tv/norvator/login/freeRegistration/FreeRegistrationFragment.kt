/*
 * Dialog offering free registration. Its URL and background flag live in the arguments bundle, and
 * the presenter is set separately. Registering opens the web page for a result. "Have account" and
 * a plain cancel show the login types through the presenter. A cancel when opened from the
 * background finishes the activity instead.
 */
package app.norvator.tv.norvator.login.freeRegistration

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.norvator.tv.norvator.login.LoginContract
import app.norvator.tv.norvator.login.LoginPresenter
import app.norvator.tv.norvator.model.login.FreeRegistrationResponse
import nl.streamgroup.skylinkcz.R

/** The free registration offer: "Register for free" opens the registration page, else the login types. */
class FreeRegistrationFragment : DialogFragment() {

    /**
     * Not part of the arguments. After the fragment is recreated it stays null until setPresenter
     * is called again, and skipping then does nothing.
     */
    private var presenter: LoginContract.Presenter? = null

    fun setPresenter(presenter: LoginContract.Presenter) {
        this.presenter = presenter
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read from the arguments, so it survives recreation.
        val url = requireArguments().getString(ARG_URL)
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.free_registration_title)
            .setMessage(R.string.free_registration_offer)
            .setPositiveButton(R.string.free_registration_register) { _, _ ->
                requireActivity().startActivityForResult(
                    Intent(requireActivity(), FreeRegistrationWebViewActivity::class.java).putExtra("freeRegistrationUrl", url),
                    LoginPresenter.FREE_REGISTRATION_REQUEST
                )
            }
            .setNegativeButton(R.string.free_registration_have_account) { _, _ -> presenter?.skipFreeRegistration() }
            .create()
    }

    /**
     * Runs on back or a tap outside the dialog, not on the buttons.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Opened from the background, cancelling closes the whole screen. Otherwise the login
        // types are shown.
        if (requireArguments().getBoolean(ARG_FROM_BACKGROUND)) requireActivity().finish() else presenter?.skipFreeRegistration()
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_FROM_BACKGROUND = "fromBackground"

        /**
         * Fixed tag to add or find this dialog by.
         */
        @JvmStatic
        fun tag(): String = "FreeRegistrationFragment"

        @JvmStatic
        fun newInstance(response: FreeRegistrationResponse, isFromBackground: Boolean) = FreeRegistrationFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_URL, response.url)
                putBoolean(ARG_FROM_BACKGROUND, isFromBackground)
            }
        }
    }
}
