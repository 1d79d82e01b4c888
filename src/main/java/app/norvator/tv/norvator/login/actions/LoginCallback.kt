/*
 * Leaves every callback but one to subclasses. On a network error it shows a dialog that cannot be
 * dismissed: retry calls onRetry, and cancel finishes the activity.
 */
package app.norvator.tv.norvator.login.actions

import android.app.Activity
import android.app.AlertDialog
import app.norvator.tv.norvator.common.DialogHelper
import nl.streamgroup.skylinkcz.R

/** The login screen's reactions to the presenter; a lost connection offers a retry. */
abstract class LoginCallback(private val activity: Activity) : LoginActionsContract.Actions {

    override fun onNetworkError() {
        // The loading state is cleared first, so no indicator stays behind the dialog.
        setLoading(false)
        DialogHelper.showDialog(activity, AlertDialog.Builder(activity)
            .setMessage(R.string.login_connection_error)
            .setPositiveButton(R.string.retry) { _, _ -> onRetry() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> activity.finish() }
            .setCancelable(false)
            .create())
    }
}
