/*
 * Defines the login screen's side (View2) and its presenter's side (Presenter). The presenter
 * drives the view, and the view passes screen results back through onResult.
 */
package app.norvator.tv.norvator.login

import android.content.Intent
import app.norvator.tv.norvator.model.logged_device.LoggedDevice
import app.norvator.tv.norvator.model.login.FreeRegistrationResponse

interface LoginContract {

    /**
     * Implemented by the login screen.
     */
    interface View2 {
        fun confirmLogout(onLogout: Runnable, onCancel: Runnable)
        fun startStbSelection()
        fun finishWithResult(success: Boolean)
        fun unregisterPushToken()
        fun showLoggedDevices(devices: List<LoggedDevice>, secret: String)
        fun showLoginTypes(loginTypes: List<LoginType>)
        fun applyPermissions()
        fun showFreeRegistration(freeRegistrationResponse: FreeRegistrationResponse)
    }

    interface Presenter {
        fun start()
        /**
         * Free registration is offered only when atStart is true and fromBackground is false.
         */
        fun start(atStart: Boolean, fromBackground: Boolean)
        fun loginWithDevice(device: LoggedDevice, secret: String)
        fun onResult(requestCode: Int, resultCode: Int, data: Intent?)
        fun skipFreeRegistration()
    }
}
