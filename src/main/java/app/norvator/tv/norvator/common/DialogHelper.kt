package app.norvator.tv.norvator.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import nl.streamgroup.skylinkcz.R

object DialogHelper {

    @JvmStatic
    fun showLogoutConfirmation(activity: Activity, onLogout: Runnable, onCancel: Runnable) {
        showDialog(activity, AlertDialog.Builder(activity)
            .setMessage(R.string.logout_confirmation)
            .setPositiveButton(R.string.logout) { _, _ -> onLogout.run() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel.run() }
            .setOnCancelListener { onCancel.run() }
            .create())
    }

    @JvmStatic
    fun showConfirmDialog(activity: Activity, title: String?, onConfirm: DialogInterface.OnClickListener) {
        showDialog(activity, AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(R.string.replace_device_confirmation)
            .setPositiveButton(android.R.string.ok, onConfirm)
            .setNegativeButton(android.R.string.cancel, null)
            .create())
    }

    /** An error with its title and message; [onDone] runs when it is closed (OK or, if [cancelable], back). */
    @JvmStatic
    fun showError(activity: Activity, cancelable: Boolean, @StringRes title: Int, message: String?, onDone: Runnable?) {
        showDialog(activity, AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDone?.run() }
            .create())
    }

    /** Asks a logged-out user to log in; [onLogin] gets the login button's click. */
    @JvmStatic
    fun createLoginDialog(activity: Activity, onLogin: DialogInterface.OnClickListener): Dialog =
        AlertDialog.Builder(activity)
            .setMessage(R.string.login_required)
            .setPositiveButton(R.string.login, onLogin)
            .setNegativeButton(android.R.string.cancel, null)
            .create()

    /** Shows the dialog unless the screen is already going away. */
    @JvmStatic
    fun showDialog(activity: Activity, dialog: Dialog) {
        if (!activity.isFinishing && !activity.isDestroyed) dialog.show()
    }

    /** A short message at the bottom of [view]'s screen with one action (e.g. undo). */
    @JvmStatic
    fun show(view: View, @StringRes message: Int, @StringRes action: Int, listener: View.OnClickListener) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction(action, listener).show()
    }
}
