/*
 * Hides the soft keyboard through the system's input method service, using the window token of the
 * view passed in.
 */
package d0

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ViewHelper {
    /** Closes the soft keyboard the view holds. */
    @JvmStatic
    fun hideKeyboard(view: View) {
        // Without an input method service the cast yields null, so nothing is hidden.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
