/*
 * Loads and changes the account's members on the TV-API through RxJava calls; every reply carries
 * the full member list and limit, so all of them update the same LiveData. Errors are split by
 * status: 401 drops the session and emits a relogin event, 409 sets a dialog id, and any other
 * status sends the backend's message to a channel read as a flow. Loading needs a login; without
 * one, it asks once through loginChannel. The class also holds the edit flow's shared state
 * (editedMember) and a deep-link action that may set a redirect or the add-device entry.
 */
package membership

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.response.MemberListResponse
import app.norvator.tv.norvator.providers.Api
import base.DialogIdsOwner
import com.google.gson.JsonParser
import common.LoginResult
import common.UiHelper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/** The members (profiles) of the logged-in account on the TV-API. */
interface MembersApi {
    /**
     * Each call sends the account secret in the X-Secret header and gets back the member list
     * response.
     */
    @GET("tvapi/members")
    fun members(@Header("X-Secret") secret: String?): Single<MemberListResponse>

    @POST("tvapi/members")
    fun add(@Header("X-Secret") secret: String?, @Body member: Map<String, String>): Single<MemberListResponse>

    @POST("tvapi/members/{id}")
    fun edit(@Header("X-Secret") secret: String?, @Path("id") id: String, @Body member: Map<String, String>): Single<MemberListResponse>

    @POST("tvapi/members/{id}/delete")
    fun delete(@Header("X-Secret") secret: String?, @Path("id") id: String): Single<MemberListResponse>
}

/** A message of the backend to show in a dialog. */
data class DialogMessage(val statusCode: Int, val message: String)

/** Shows a backend message in a dialog. */
class DialogHandler {
    fun show(context: Context, statusCode: Int, message: String) {
        // The status code serves as the dialog's title.
        AlertDialog.Builder(context).setTitle(statusCode.toString()).setMessage(message)
            .setPositiveButton(android.R.string.ok, null).show()
    }
}

/**
 * The members screen's state: the account's members loaded, added, renamed and removed through the
 * TV-API; a lost session asks for a login (or, when the session is gone for good, a relogin).
 */
class MembersViewModel(private val dataProvider: DataProvider) : ViewModel(), DialogIdsOwner {
    /**
     * Built once, from the base URL the data provider had when this view model was created.
     */
    private val api = Api.create(dataProvider.webRequest().getBaseUrl(), MembersApi::class.java)
    private val disposables = CompositeDisposable()
    /**
     * With unlimited capacity, trySend doesn't fail for lack of room; messages wait until the flow
     * is collected.
     */
    private val dialogs = Channel<DialogMessage>(Channel.UNLIMITED)

    val members = MutableLiveData<List<Member>>()
    val maxMembers = MutableLiveData<Int>()
    val errorMessage = MutableLiveData<String>()
    override val dialogIds = MutableLiveData<String>()
    /**
     * Exposed as read-only LiveData; loadMembers casts it back to set its value.
     */
    val loginChannel: LiveData<Unit> = MutableLiveData()
    val reloginLiveEvent: PublishSubject<Unit> = PublishSubject.create()
    val showDialogChannel: Flow<DialogMessage> = dialogs.receiveAsFlow()
    val dialogHandler = DialogHandler()

    /** The member being edited (null: a new one). */
    var editedMember: Member? = null
    var isOnAddBundleScreen = false
        private set
    var hasAddDeviceEntryPoint = false
        private set
    var redirectUrl: String? = null
        private set
    val needsOpenRedirectUrl: Boolean
        get() = redirectUrl != null
    /**
     * Makes the login request fire at most once per view model, however often loadMembers runs
     * without a login.
     */
    private var loginAsked = false

    fun loadMembers() {
        if (!dataProvider.account().isLoggedIn()) {
            if (!loginAsked) {
                loginAsked = true
                (loginChannel as MutableLiveData).value = Unit
            }
            return
        }
        call(api.members(secret()))
    }

    /**
     * Add, rename and delete all go through call, so the returned list replaces the one shown.
     */
    fun addMember(name: String) = call(api.add(secret(), mapOf("name" to name)))

    fun renameMember(id: String, name: String) = call(api.edit(secret(), id, mapOf("name" to name)))

    fun deleteMember(id: String) = call(api.delete(secret(), id))

    /** Whether another member may be added. */
    fun canAddMember(): Boolean = (members.value?.size ?: 0) < (maxMembers.value ?: 0)

    private fun secret() = dataProvider.account().secret()

    private fun call(request: Single<MemberListResponse>) {
        // Runs the request on the IO scheduler and delivers the result on the main thread, where
        // LiveData values may be set; the subscription is kept in disposables so onCleared can
        // cancel it.
        disposables.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                maxMembers.value = list.max ?: 0
                // Missing names become empty strings. The limit is set first, so a members
                // observer that reads maxMembers (as MembersFragment does) sees the new one.
                members.value = list.members.orEmpty().map { Member(it.id, it.name.orEmpty()) }
            }, { onError(it) }))
    }

    private fun onError(e: Throwable) {
        // Failures that aren't HTTP errors, such as having no network, only set the message text.
        if (e !is HttpException) {
            errorMessage.value = e.message.orEmpty()
            return
        }
        when (e.code()) {
            401 -> {
                // The session is invalidated before the event is sent, so a subscriber that logs
                // in again starts with no session.
                dataProvider.account().invalidateSession()
                reloginLiveEvent.onNext(Unit)
            }
            409 -> dialogIds.value = "sg.ui.members.max.reached"
            else -> {
                val body = e.response()?.errorBody()?.string().orEmpty()
                // The message is the body's "error" string when the body is a JSON object with
                // that field; otherwise, including when the body isn't JSON, it is the raw body.
                // For example, {"error":"x"} gives x.
                dialogs.trySend(DialogMessage(e.code(), runCatching { JsonParser.parseString(body).asJsonObject["error"].asString }.getOrDefault(body)))
            }
        }
    }

    fun onLoginSuccess() = loadMembers()

    fun onLoginCancelled() {
        // An empty message marks a cancelled login.
        errorMessage.value = ""
    }

    /** After a consent prompt the consents count as asked. */
    fun onLoginResult(result: LoginResult) {
        if (result == LoginResult.Prompt) {
            // The consents are recorded as asked before the members are loaded.
            dataProvider.sharedPrefs().edit().putBoolean(UiHelper.CONSENTS_ASKED, true).apply()
            loadMembers()
        }
    }

    /** The add-member flow (its "bundle" of screens) starts. */
    fun initBundlesScreen(member: Member?) {
        editedMember = member
        isOnAddBundleScreen = true
    }

    fun resetBundlesScreen(shouldReloadMembers: Boolean) {
        isOnAddBundleScreen = false
        editedMember = null
        // Reloads only on request; EditMemberFragment passes false because its own add, rename or
        // delete reply already refreshes the list.
        if (shouldReloadMembers) loadMembers()
    }

    /** The screen's intent action: a link to open after the login, or the add-a-device entry. */
    fun onDeepLinkAction(action: String?) {
        // Checked in order: an action starting with "http" becomes the redirect, the add-device
        // action sets its flag, and any other action is ignored. Loading runs in every case,
        // including a null action.
        when {
            action == null -> Unit
            action.startsWith("http") -> redirectUrl = action
            action == "ACTION_ADD_DEVICE" -> hasAddDeviceEntryPoint = true
        }
        loadMembers()
    }

    /**
     * Cancels requests still running, so no result arrives after the view model is gone.
     */
    override fun onCleared() = disposables.clear()
}
