package app.norvator.tv.norvator.settings.usabilla_forms

import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import nl.streamgroup.skylinkcz.R

/** A screen that shows a Usabilla form: the loaded form goes into its content frame; a failed load closes it. */
interface UsabillaFormListener {

    fun onFormLoaded(form: Fragment) {
        (this as? FragmentActivity)?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.flContent, form, FORM_FRAGMENT_TAG)?.commitAllowingStateLoss()
    }

    fun onFormLoadFailed() {
        (this as? FragmentActivity)?.let {
            Toast.makeText(it, R.string.usabilla_form_unavailable, Toast.LENGTH_SHORT).show()
            it.finish()
        }
    }

    companion object {
        const val FORM_FRAGMENT_TAG = "formFragmentTag"
    }
}
