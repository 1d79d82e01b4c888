/*
 * Runs the login screen: the activity shows things and starts other screens, while a
 * LoginPresenter decides what happens next and calls back through the LoginContract.View2 methods.
 * onCreate builds the binding, then the login callbacks, then the presenter, then reads the launch
 * extras. The companion launchers set those extras, and the extras pick which presenter.start
 * variant runs. Login-type screens and STB selection are started for a result, and every result
 * goes back to presenter.onResult. Two observable flags are bound into the layout to show the
 * loading state and the logged-devices list.
 */
package app.norvator.tv.norvator.login

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableBoolean
import androidx.recyclerview.widget.LinearLayoutManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.DialogHelper
import app.norvator.tv.norvator.common.ui.BaseActivity
import app.norvator.tv.norvator.databinding.LoginActivityBinding
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.models.logged_device.ULoggedDevice
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService
import app.norvator.tv.norvator.login.actions.LoginActionsContract
import app.norvator.tv.norvator.login.actions.LoginCallback
import app.norvator.tv.norvator.login.freeRegistration.FreeRegistrationFragment
import app.norvator.tv.norvator.logged_devices.LoggedDevicesAdapter
import app.norvator.tv.norvator.model.logged_device.LoggedDevice
import app.norvator.tv.norvator.model.login.FreeRegistrationResponse
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.stb.selection.StbSelectionActivity
import com.google.firebase.messaging.FirebaseMessaging
import nl.streamgroup.skylinkcz.R
import java.util.Collections

class LoginActivity : BaseActivity(), PageTrackable, LoginContract.View2 {

    override fun getPageName(): String =
        "logon_page"

    /**
     * Set once in initBinding and read null-safely everywhere after that.
     */
    private var binding: LoginActivityBinding? = null

    /**
     * Set by loginActions.setLoading and cleared by showLoggedDevices.
     */
    val isLoading = ObservableBoolean(false)
    val shouldShowRemoveDevices = ObservableBoolean(false)

    lateinit var presenter: LoginContract.Presenter

    /**
     * The chooser adapter and startLoginType share this object, so the row a user picks and the
     * activity started for it come from the same mapping.
     */
    private val loginViewRef = LoginTypeRouter()

    lateinit var loginActions: LoginActionsContract.Actions


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullscreenUi()
        initBinding()
        setContentView(binding?.root)
        // This must run before the presenter is built, because the presenter constructor takes
        // loginActions, and a lateinit read any earlier would throw.
        initLoginActions()
        presenter = LoginPresenter(
            ExApplication.getDataProvider(),
            this,
            loginActions,
            onDestroyDisposables,
            ExApplication.getAppComponent().stbServerController(),
            ExApplication.getAppComponent().remoteConfigProvider
        )
        // This runs last, after presenter is assigned, because it calls presenter.start.
        handleStartIntent()
    }

    private fun setFullscreenUi() {
        with(window.decorView) {
            // These flags let the layout draw under the status bar, and on API 21 and later the
            // bar itself is made transparent.
            systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = Color.TRANSPARENT
            }
        }
    }

    private fun initBinding() {
        // The view is inflated with no parent and only attached later by setContentView in
        // onCreate.
        binding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.login_activity_layout,
            null,
            false
        )
        binding?.isLoading = isLoading
        binding?.shouldShowRemoveDevices = shouldShowRemoveDevices
        // Runs the pending bindings now, so both flags show their starting false values on the
        // first frame.
        binding?.executePendingBindings()
    }

    private fun handleStartIntent() {
        // The == true test means only a Boolean true counts, so a missing bundle, a missing key or
        // any other value gives false.
        val isLoginAtStart =
            intent.extras?.get(PARAM_LOGIN_AT_START) == true
        val isRelogin =
            intent.extras?.get(PARAM_SHOULD_ONLY_RELOGIN) == true
        val isFromBackground =
            intent.extras?.get(PARAM_LOGIN_BACK_FROM_BACKGROUND) == true

        if (isLoginAtStart || isRelogin || isFromBackground) {
            // For example, relogin alone gives start(false, false), login at start gives
            // start(true, false), and return from background gives start(true, true).
            presenter.start(isLoginAtStart || isFromBackground, isFromBackground)
        } else {
            presenter.start()
        }
    }

    private fun initLoginActions() {
        loginActions = object : LoginCallback(this) {
            override fun onServerError() {
                // 0 is the value of Activity.RESULT_CANCELED, and the flow then restarts from the
                // no-argument start.
                setResult(0)
                Toast.makeText(this@LoginActivity, R.string.pg_server_error, Toast.LENGTH_SHORT)
                    .show()
                presenter.start()
            }

            override fun setLoading(loading: Boolean) {
                isLoading.set(loading)
            }

            override fun onRetry() {
                // Starts the same way as a relogin launch.
                presenter.start(false, false)
            }

            override fun onPairHash(pairHash: PairHash) {
                // A pair hash goes down the same path as a server error.
                onServerError()
            }
        }
    }

    override fun confirmLogout(onLogout: Runnable, onCancel: Runnable) {
        DialogHelper.showLogoutConfirmation(this, onLogout, onCancel)
    }

    override fun startStbSelection() {
        startActivityForResult(Intent(this, StbSelectionActivity::class.java), 0)
    }

    override fun finishWithResult(success: Boolean) {
        // On failure no result is set, so the caller gets the default canceled result.
        if (success) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    override fun unregisterPushToken() {
        // Unsubscribes from each topic that MyFirebaseMessagingService lists.
        MyFirebaseMessagingService.getTopics().forEach { FirebaseMessaging.getInstance().unsubscribeFromTopic(it) }
    }

    override fun showLoggedDevices(devices: List<LoggedDevice>, secret: String) {
        isLoading.set(false)
        shouldShowRemoveDevices.set(true)
        // Collections.sort reorders the passed list in place, so the caller's list is changed too.
        Collections.sort(devices, ULoggedDevice.sortByLastActivity)

        val listener = object : ResultListener<LoggedDevice> {
            override fun give(logged: LoggedDevice) {
                // The secret from the presenter is carried through to the login confirmation.
                this@LoginActivity.confirmDeviceLogin(logged, secret)
            }
        }

        // The adapter also gets this device's own stored secret, apart from the secret passed into
        // this method.
        val currentSecret = ExApplication.getDataProvider().requestsHelper().deviceSecret()
        val adapter = LoggedDevicesAdapter(devices, listener, currentSecret)
        binding?.recyclerView?.layoutManager = LinearLayoutManager(this)
        binding?.recyclerView?.adapter = adapter
    }

    private fun confirmDeviceLogin(selectedDevice: LoggedDevice, secret: String) {
        DialogHelper.showConfirmDialog(
            this, selectedDevice.name,
            DialogInterface.OnClickListener { _, _ ->
                shouldShowRemoveDevices.set(false)
                presenter.loginWithDevice(selectedDevice, secret)
            }
        )
    }

    override fun showLoginTypes(loginTypes: List<LoginType>) {
        // With exactly one type the chooser is skipped, and an empty list still goes to the
        // chooser, which then has no rows.
        if (loginTypes.size == 1) {
            startLoginType(loginTypes[0])
        } else {
            showLoginTypeChooser(loginTypes)
        }
    }

    override fun applyPermissions() {
        ExApplication.incrementRecreateStamp()
        val dataProvider = ExApplication.getDataProvider()
        dataProvider.engagement().setPermissionGranted(dataProvider.permissionManager().isGranted)
    }

    private fun showLoginTypeChooser(loginTypes: List<LoginType>) {
        val adapter =
            LoginTypeAdapter(this, android.R.layout.simple_list_item_1, loginTypes, loginViewRef)

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.multilogin_title)
            .setCancelable(ExApplication.getFeatureFlags().isLoginCancelable)
            .setOnCancelListener { finish() }
            .setSingleChoiceItems(adapter, 0) { di, i ->
                di.dismiss()
                // Index i from the adapter maps straight back into loginTypes.
                startLoginType(loginTypes[i])
            }
            .create()

        DialogHelper.showDialog(this, dialog)
    }

    private fun startLoginType(loginType: LoginType) {
        // Request code 2 marks login-type screens and STB selection uses 0, so presenter.onResult
        // tells them apart by code.
        startActivityForResult(
            Intent(this, loginViewRef.classFor(loginType)),
            2
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onResult(requestCode, resultCode, data)
    }

    override fun showFreeRegistration(freeRegistrationResponse: FreeRegistrationResponse) {
        // Unlike handleStartIntent, this counts the extra whenever it is present, whatever its
        // value.
        val isFromBackground =
            intent.extras?.get(PARAM_LOGIN_BACK_FROM_BACKGROUND) != null
        // An existing fragment with this tag is reused, and then freeRegistrationResponse goes
        // unused.
        var fragment: FreeRegistrationFragment? =
            supportFragmentManager.findFragmentByTag(FreeRegistrationFragment.tag()) as FreeRegistrationFragment?

        if (fragment == null) {
            fragment = FreeRegistrationFragment.newInstance(freeRegistrationResponse, isFromBackground)
        }

        val ft = supportFragmentManager.beginTransaction()
        // The presenter is set before the isAdded check, so a fragment that is already added still
        // gets the current presenter.
        fragment.setPresenter(presenter)
        if (fragment.isAdded) return

        ft.add(fragment, FreeRegistrationFragment.tag())
        // The fragment is added with no container view, and commitAllowingStateLoss lets the
        // commit go through after state has been saved.
        ft.commitAllowingStateLoss()
    }

    companion object {

        /**
         * The only public key, so other classes can set this extra themselves.
         */
        const val PARAM_LOGIN_AT_START = "loginAtStart"
        private const val PARAM_SHOULD_ONLY_RELOGIN = "shouldOnlyRelogin"
        private const val PARAM_LOGIN_BACK_FROM_BACKGROUND = "LOGIN_BACK_FROM_BACKGROUND"

        @JvmStatic
        fun startRelogin(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra(PARAM_SHOULD_ONLY_RELOGIN, true)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startLoginAtStart(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra(PARAM_LOGIN_AT_START, true)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startReturnFromBackground(activity: Activity) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra(PARAM_LOGIN_BACK_FROM_BACKGROUND, true)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // SINGLE_TOP reuses an instance that is already on top instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Started with plain startActivity, so no result goes back to the caller.
            activity.startActivity(intent)
        }

        /**
         * be aware - will be opened fully new instance of login activity
         */
        @JvmStatic
        fun startLogin(activity: Activity) {
            // No extras are set here, so handleStartIntent takes the no-argument presenter.start
            // path.
            val intent = Intent(activity, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivity(intent)
        }
    }
}
