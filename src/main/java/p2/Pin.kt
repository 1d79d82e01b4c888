package p2

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

enum class PinMode { VERIFY, CHANGE }

enum class PinResult { SUCCESSFUL_VERIFICATION, CANCELLED }

/** A request for the parental PIN; [resultListener] gets the outcome. */
class PinRequest(val mode: PinMode, val resultListener: (PinResult) -> Unit)

/**
 * Asks for the parental PIN on the app's PIN screen (`parentalcontrol.ParentalPinActivity`, mode in
 * "pin_mode"); RESULT_OK is a verified PIN. The request's listener is called with the result.
 */
class PinContract : ActivityResultContract<PinRequest, PinResult>() {
    private var pending: PinRequest? = null

    override fun createIntent(context: Context, input: PinRequest): Intent {
        pending = input
        return Intent().setComponent(ComponentName(context.packageName, PIN_SCREEN)).putExtra("pin_mode", input.mode.name)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): PinResult {
        val result = if (resultCode == Activity.RESULT_OK) PinResult.SUCCESSFUL_VERIFICATION else PinResult.CANCELLED
        pending?.resultListener?.invoke(result)
        pending = null
        return result
    }

    private companion object {
        const val PIN_SCREEN = "app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity"
    }
}
