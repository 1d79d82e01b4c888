/*
 * Maps each login type to the activity that performs it. The when covers every enum value, so
 * adding a type requires a branch here.
 */
package app.norvator.tv.norvator.login

import android.app.Activity
import app.norvator.tv.norvator.login.login_types.norvator.NorvatorLoginActivity
import app.norvator.tv.norvator.login.qr.ScannerInformationActivity

/** The screen that performs each login type. */
class LoginTypeRouter {
    /**
     * The caller starts the returned class.
     */
    fun classFor(loginType: LoginType): Class<out Activity> = when (loginType) {
        LoginType.NORVATOR -> NorvatorLoginActivity::class.java
        LoginType.QR -> ScannerInformationActivity::class.java
    }
}
