/*
 * Drives login from start to finish. A saved login is sent at once. Otherwise the remote config is
 * loaded, and it leads to the free registration offer or the login type chooser. Screen results
 * come back through onResult and turn into a login request. A 409 reply lists the devices to
 * replace. Success saves the session and then checks whether a set-top box must be chosen. Every
 * request goes through call(), which switches the loading state and adds its subscription to the
 * shared CompositeDisposable.
 */
package app.norvator.tv.norvator.login

import android.app.Activity
import android.content.Intent
import android.os.Build
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.login.actions.LoginActionsContract
import app.norvator.tv.norvator.model.logged_device.LoggedDevice
import app.norvator.tv.norvator.providers.Account.SavedLogin
import app.norvator.tv.norvator.stb.StbServerController
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * The login flow: relogin with the saved login, else the free registration offer or the login types;
 * too many devices -> the logged devices to replace; then the set-top box choice.
 */
class LoginPresenter(
    private val dataProvider: DataProvider,
    private val view: LoginContract.View2,
    private val actions: LoginActionsContract.Actions,
    private val disposables: CompositeDisposable,
    private val stbServerController: StbServerController,
    private val remoteConfigProvider: RemoteConfigProvider
) : LoginContract.Presenter {

    /**
     * Set from the config. It is reused when free registration is skipped and when a login screen
     * is cancelled.
     */
    private var loginTypes: List<LoginType> = emptyList()
    /**
     * Kept from a 409 reply, so the replacement's response can be stored as that login.
     */
    private var pendingLogin: SavedLogin? = null

    /**
     * A session that is already logged in is first offered a logout. Declining finishes with
     * false.
     */
    override fun start() {
        if (dataProvider.account().isLoggedIn()) {
            view.confirmLogout(Runnable { logout() }, Runnable { view.finishWithResult(false) })
        } else {
            start(false, false)
        }
    }

    override fun start(atStart: Boolean, fromBackground: Boolean) {
        // A saved login is sent straight away, without loading the config.
        val saved = dataProvider.account().getSavedLogin()
        if (saved != null) {
            login(saved)
            return
        }
        call(remoteConfigProvider.load()) { config ->
            loginTypes = LoginType.of(config.loginTypes)
            // Even when the config allows it, the backend's free registration reply decides
            // between the offer and the chooser.
            if (atStart && !fromBackground && config.freeRegistration) {
                call(dataProvider.loginApi().freeRegistration()) {
                    if (it.enabled) view.showFreeRegistration(it) else view.showLoginTypes(loginTypes)
                }
            } else {
                view.showLoginTypes(loginTypes)
            }
        }
    }

    override fun skipFreeRegistration() = view.showLoginTypes(loginTypes)

    override fun loginWithDevice(device: LoggedDevice, secret: String) {
        // Without an earlier 409 reply there is nothing to replace, and the call does nothing.
        val login = pendingLogin ?: return
        // The second argument is the value given to showLoggedDevices, which is the ticket. A null
        // device id is sent as an empty string.
        call(dataProvider.loginApi().replaceDevice(ReplaceDeviceRequest(secret, device.id ?: ""))) { onLoginResponse(login, it) }
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Branches are tried in order. Set-top box selection finishes with the login state
        // whatever its result code. A cancelled login screen, or one with no data, shows the
        // chooser again only when there is more than one type. For example, with NORVATOR and QR
        // the chooser reopens, and with one type the flow finishes with false.
        when {
            requestCode == STB_SELECTION_REQUEST -> view.finishWithResult(dataProvider.account().isLoggedIn())
            // A finished free registration returns id and secret, which are sent as a login of
            // type "free".
            resultCode == Activity.RESULT_OK && data != null && requestCode == FREE_REGISTRATION_REQUEST -> login(SavedLogin(
                "free", data.getStringExtra("id") ?: "", data.getStringExtra("secret") ?: ""
            ))
            resultCode == Activity.RESULT_OK && data != null && requestCode == LOGIN_TYPE_REQUEST -> login(SavedLogin(
                data.getStringExtra(EXTRA_TYPE) ?: LoginType.NORVATOR.key,
                data.getStringExtra(EXTRA_USERNAME) ?: "",
                data.getStringExtra(EXTRA_PASSWORD) ?: ""
            ))
            requestCode in LOGIN_REQUESTS && loginTypes.size > 1 -> view.showLoginTypes(loginTypes)
            requestCode in LOGIN_REQUESTS -> view.finishWithResult(false)
        }
    }

    private fun login(login: SavedLogin) {
        // The device id comes from the request helper. If Build.MODEL is null, "Android" names the
        // device.
        val request = LoginRequest(login.type, login.username, login.password,
            dataProvider.requestsHelper().deviceSecret(), Build.MODEL ?: "Android")
        call(dataProvider.loginApi().login(request)) { onLoginResponse(login, it) }
    }

    private fun onLoginResponse(login: SavedLogin, response: Response<LoginResponse>) {
        // A failed call has no body(), so its error body is parsed as a LoginResponse instead.
        // Unparsable text gives null.
        val body = response.body() ?: response.errorBody()?.string()
            ?.let { runCatching { Gson().fromJson(it, LoginResponse::class.java) }.getOrNull() }
        when {
            response.isSuccessful && body?.secret != null -> loggedIn(login, body.secret)
            // A 409 with a ticket means too many devices are logged in, and the user chooses one
            // to replace.
            response.code() == 409 && body?.ticket != null -> {
                pendingLogin = login
                view.showLoggedDevices(body.devices.orEmpty().toMutableList(), body.ticket)
            }
            else -> {
                // Any other reply, including success without a secret, clears the account and
                // shows the server error.
                dataProvider.account().logout()
                actions.onServerError()
            }
        }
    }

    private fun loggedIn(login: SavedLogin, secret: String) {
        dataProvider.account().loggedIn(login, secret)
        view.applyPermissions()
        // If loading the devices fails, the login still finishes as successful. Only a loaded list
        // can ask for set-top box selection.
        call(dataProvider.loginApi().devices(secret), { view.finishWithResult(true) }) { devices ->
            if (stbServerController.needsSelection(devices)) view.startStbSelection() else view.finishWithResult(true)
        }
    }

    private fun logout() {
        // The push token is unregistered while the account is still logged in. The flow then
        // restarts without the free registration offer.
        view.unregisterPushToken()
        dataProvider.account().logout()
        stbServerController.clear()
        start(false, false)
    }

    /**
     * Loading is switched on before the request starts. doOnEvent switches it off on success or
     * error before onSuccess or onError runs. Errors default to the network error dialog.
     */
    private fun <T> call(single: Single<T>, onError: (Throwable) -> Unit = { actions.onNetworkError() }, onSuccess: (T) -> Unit) {
        actions.setLoading(true)
        disposables.add(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnEvent { _, _ -> actions.setLoading(false) }
            .subscribe(onSuccess, onError))
    }

    companion object {
        /**
         * Request codes the screens' results are matched by in onResult.
         */
        const val STB_SELECTION_REQUEST = 0
        const val LOGIN_TYPE_REQUEST = 2
        const val FREE_REGISTRATION_REQUEST = 3
        private val LOGIN_REQUESTS = listOf(LOGIN_TYPE_REQUEST, FREE_REGISTRATION_REQUEST)
        const val EXTRA_TYPE = "type"
        const val EXTRA_USERNAME = "username"
        const val EXTRA_PASSWORD = "password"
    }
}
