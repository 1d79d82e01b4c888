/*
 * Hosts the member management screens and connects the MembersViewModel's streams to the UI. On
 * creation it shows either the edit-member fragment, for the forced-create action, or the members
 * list. Blank or non-blank error messages become snackbars raised above the bottom insets, and
 * dialog messages go to the view model's dialog handler while the activity is resumed. Login
 * requests run the login flow and report the result back to the view model, and relogin or logout
 * events leave this screen. Back presses on the list screen are sometimes consumed so the list can
 * reset its own state first.
 */
package app.norvator.tv.norvator.tvapi.members

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.gdpr.GdprConfigureActivity
import app.norvator.tv.norvator.login.LoginActivity
import base.BaseActivity
import util.AnalyticsProvider
import common.LoginResult
import common.UiHelper
import viewmodel.ViewModelFactoryProvider
import viewmodel.ViewModelStoreProducer
import disposables.DisposableGroup
import kotlinx.android.synthetic.main.activity_members.rootView
import kotlinx.coroutines.launch
import membership.ActivityNavigator
import membership.EditMemberFragment
import membership.MembersFragment
import membership.MembersViewModel
import navigation.GdprNavigator
import nl.streamgroup.skylinkcz.R
import rx.plusAssign
import ui.doOnApplyWindowInsets
import util.ContextHelper

class MembersActivity : BaseActivity(), GdprNavigator {

    override val activityViewModel: MembersViewModel by ViewModelLazy(
        MembersViewModel::class,
        ViewModelStoreProducer(this),
        ViewModelFactoryProvider
    )
    override val screenName: String
        get() = ""

    override val isLoginHandlingActivity: Boolean = true


    /**
     * Bottom offset for snackbars, set from window insets in onCreate; it stays 0 until the first
     * insets dispatch.
     */
    private var translationY: Float = 0F
    private val disposable = DisposableGroup()
    /**
     * Empty intent returned with RESULT_CANCELED from onDestroy.
     */
    private val resultIntent = Intent()


    /**
     * Hides the soft keyboard, then shows a snackbar on rootView; a blank message such as "  " is
     * replaced by the localized generic error text.
     */
    private fun showErrorMessage(errorMessage: String) {

        hideKeyboard()
        val coordinatorLayout = rootView
        val message = if (errorMessage.isBlank()) {
            localizer.getString("sg.ui.error.something.wrong")
        } else {
            errorMessage
        }
        UiHelper.showSnackbar(coordinatorLayout, message, translationY)
    }

    private fun hideKeyboard() {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0)
    }

    /**
     * Collection runs only while the activity is resumed; each item's status code and message are
     * passed to the view model's dialog handler.
     */
    private fun observeMessages() {
        activityViewModel.showDialogChannel.run {
            lifecycleScope.launchWhenResumed {
                collect {
                    activityViewModel.dialogHandler.show(ContextHelper.from(this@MembersActivity), it.statusCode, it.message)
                }
            }
        }
    }

    /**
     * Each login request starts the login flow in a coroutine. Success and cancel each call their
     * own view model hook, and a Prompt result opens the GDPR configuration screen with request
     * code 3. Every result then reaches onLoginResult, and after a success or a Prompt a pending
     * redirect URL is opened if the view model requires it.
     */
    private fun observeDialogs() {
        activityViewModel.loginChannel.observe(this) {
            lifecycleScope.launch {
                val loginResult = UiHelper.awaitLogin(this@MembersActivity)
                val isSuccess = loginResult is LoginResult.Success
                when {
                    isSuccess -> activityViewModel.onLoginSuccess()
                    loginResult is LoginResult.Cancelled -> activityViewModel.onLoginCancelled()
                    loginResult is LoginResult.Prompt -> startActivityForResult(GdprConfigureActivity.createIntent(this@MembersActivity, GdprConfigureActivity.ConfigureSource.POPUP), 3)
                }
                activityViewModel.onLoginResult(loginResult)
                if ((isSuccess || loginResult == LoginResult.Prompt) && activityViewModel.needsOpenRedirectUrl) {
                    activityViewModel.redirectUrl?.let { UiHelper.openUrl(this@MembersActivity, it) }
                }
            }
        }
    }

    /**
     * On the list screen, back first leaves the add-bundle view without reloading members. When an
     * add-device entry point is set, back is swallowed entirely. In any other case the default
     * handling runs.
     */
    override fun onBackPressed() {
        val isFragmentList = supportFragmentManager.findFragmentById(R.id.fragment_container) is MembersFragment
        if (isFragmentList && activityViewModel.isOnAddBundleScreen) {
            activityViewModel.resetBundlesScreen(shouldReloadMembers = false)
            return
        } else if (isFragmentList && activityViewModel.hasAddDeviceEntryPoint) {
            return
        }
        super.onBackPressed()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_members)
        super.onCreate(savedInstanceState)
        lockPortraitOnPhone()


        // A relogin event resets the stored profile id to "0", starts the login screen and closes
        // this one; errors are only printed.
        disposable += activityViewModel.reloginLiveEvent.subscribe({
            preferences.setProfileId("0")
            LoginActivity.startLogin(this)
            finish()
        }, { it.printStackTrace() })



        // Fragments are added only when the container is empty, so a recreated activity keeps its
        // restored fragment and does not repeat the analytics or deep-link calls.
        when (intent.action) {
            // Creating a member is forced: open the edit screen right away
            "ACTION_CREATE_MEMBER_FORCED" -> {
                if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    activityViewModel.initBundlesScreen(null)
                    AnalyticsProvider.instance.trackAddMember()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_container, EditMemberFragment()).commit()
                }
            }
            else -> {
                if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    MembersFragment.add(supportFragmentManager, R.id.fragment_container)
                    activityViewModel.onDeepLinkAction(intent.action)
                }
            }
        }



        activityViewModel.errorMessage.observe(this) { errorMessage ->
            showErrorMessage(errorMessage)
        }


        // The offset is the sum of the system window inset and the stable inset, so 48 and 48 give
        // 96. The insets are returned as they came in.
        rootView.doOnApplyWindowInsets { _, insets ->
            translationY = insets.systemWindowInsetBottom + insets.stableInsetBottom.toFloat()
            insets
        }

        observeDialogIds()
        observeDialogs()
        observeMessages()
        // Logout events are collected only while the activity is resumed and are handed to the
        // navigator.
        sessionEvents.logoutEvents().run {
            lifecycleScope.launchWhenResumed {
                collect {
                    ActivityNavigator.handleLogout(this@MembersActivity)
                }
            }
        }

    }

    override fun onDestroy() {
        // The result is set to cancelled with the empty resultIntent before teardown, and
        // subscriptions are disposed afterwards.
        setResult(Activity.RESULT_CANCELED, resultIntent)
        super.onDestroy()
        disposable.dispose()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun lockPortraitOnPhone() {
        // Tablets keep their orientation; phones are locked to portrait.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    companion object
}
