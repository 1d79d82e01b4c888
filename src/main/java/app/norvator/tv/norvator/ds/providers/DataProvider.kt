package app.norvator.tv.norvator.ds.providers

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import app.norvator.tv.norvator.login.LoginApi
import app.norvator.tv.norvator.model.home.DiscoveryPageElements
import app.norvator.tv.norvator.model.home.DiscoverySection
import app.norvator.tv.norvator.providers.*
import com.google.gson.JsonObject
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * The app's data provider, made once by the app at start with its Context. Its parts keep the
 * settings, the user's offers, the server parameters and the config in the app's SharedPreferences;
 * [webRequest] has the server base URL (a setting) and the JSON set-up the network layer uses.
 */
class DataProvider(context: Context) {
    val context: Context = context.applicationContext
    private val prefs: SharedPreferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val settings = Settings(prefs)
    private val user = User(prefs)
    private val serverParams = ServerParams(prefs)
    private val config = Config(prefs)
    private val requestsHelper = RequestsHelper(prefs)
    private val webRequest = WebRequest(this)

    fun settings() = settings
    fun user() = user
    fun serverParams() = serverParams
    fun getConfig() = config
    fun config() = config
    fun requestsHelper() = requestsHelper
    fun webRequest() = webRequest
    fun sharedPrefs() = prefs

    // start, login and push: the current activity, the account, engagement and the backend APIs
    private var activity: WeakReference<Activity>? = null
    private val account = Account(prefs)
    private val engagement = Engagement()
    private val analytics = Analytics()
    private val dataChanges = DataChanges(this.context)
    private val permissionManager = PermissionManager(this.context)
    private val errorApi = ErrorApi { webRequest.getBaseUrl() }
    fun setActivity(activity: Activity?) { this.activity = activity?.let { WeakReference(it) } }
    fun getEngagement() = engagement
    fun engagement() = engagement
    fun getTracker() = engagement
    fun analytics() = analytics
    fun getAnalytics() = analytics
    fun dataChanges() = dataChanges
    fun account() = account
    fun session() = Session(account)
    fun getSession() = session()
    fun permissionManager() = permissionManager
    fun errorApi() = errorApi
    fun loginApi(): LoginApi = Api.create(webRequest.getBaseUrl(), LoginApi::class.java)
    fun deepLinkRepository() = DeepLinkRepository(prefs)
    fun pickMixRepository() = PickMixRepository(prefs)
    fun deviceRepository() = DeviceRepository(prefs)
    fun preferenceStore() = PreferenceStore(prefs)
    fun epg() = EpgRepository(this)
    fun vod() = VodRepository(this)
    fun channels() = ChannelRepository(this)
    fun catchups() = CatchupRepository(this)

    companion object {
        const val PREFS_NAME = "norvator"
    }
}

/** User settings; the server URL is one of them (runs and tests point it at their server). */
class Settings(private val prefs: SharedPreferences) {
    fun getServerUrl(): String = prefs.getString(SERVER_URL, DEFAULT_SERVER_URL) ?: DEFAULT_SERVER_URL
    fun setServerUrl(url: String) = prefs.edit().putString(SERVER_URL, url).apply()
    fun isPinEnabled(): Boolean = prefs.getBoolean(PIN_ENABLED, false)
    fun arePinProtectedChannelsAllowed(): Boolean = prefs.getBoolean(PIN_CHANNELS_ALLOWED, false)
    fun shouldDisplaySeasonAndEpisodeLabel(): Boolean = prefs.getBoolean(SEASON_EPISODE_LABEL, true)
    /** The session token sent as "a" with legacy requests. */
    fun getAuthParam(): String = prefs.getString(AUTH, "") ?: ""

    companion object {
        const val SERVER_URL = "settings.serverUrl"
        const val DEFAULT_SERVER_URL = "http://127.0.0.1:8080/"
        const val PIN_ENABLED = "settings.pinEnabled"
        const val PIN_CHANNELS_ALLOWED = "settings.pinChannelsAllowed"
        const val SEASON_EPISODE_LABEL = "settings.seasonEpisodeLabel"
        const val AUTH = "settings.auth"
    }
}

/** The logged-in user's data: the bit mask of offers bought. */
class User(private val prefs: SharedPreferences) {
    fun getOfferMask(): Long = prefs.getLong(OFFER_MASK, 0L)

    companion object {
        const val OFFER_MASK = "user.offerMask"
    }
}

/** Parameters the server sends at login: which offer bits are TV-everywhere and which are free. */
class ServerParams(private val prefs: SharedPreferences) {
    fun getTvEverywhereOfferMask(): Long = prefs.getLong(TVE_MASK, 0L)
    fun getFreeOfferMask(): Long = prefs.getLong(FREE_MASK, 0L)
    fun reportIntervalSeconds(): Long = prefs.getLong(REPORT_INTERVAL, 60L)
    /** The operator's speed-test page: the one it set, else the page on the app's server. */
    /** Days back that replays are kept. */
    fun replayPeriod(): Int = prefs.getInt(REPLAY_PERIOD, 7)
    fun speedTestUrl(): String = prefs.getString(SPEED_TEST_URL, null) ?: Settings(prefs).getServerUrl() + "speedtest"

    companion object {
        const val TVE_MASK = "server.tveOfferMask"
        const val FREE_MASK = "server.freeOfferMask"
        const val REPORT_INTERVAL = "server.reportIntervalSeconds"
        const val SPEED_TEST_URL = "server.speedTestUrl"
        const val REPLAY_PERIOD = "server.replayPeriod"
    }
}

/**
 * Operator config: the kind of PVR ("npvr", "lpvr" or none) and series recording; from the backend's
 * config ([update]) the home screen's sections, whether SMS login is on and the OpenX zone of each ad slot.
 */
class Config(private val prefs: SharedPreferences) {
    fun getPvrType(): String = prefs.getString(PVR_TYPE, "") ?: ""
    fun setPvrType(type: String) = prefs.edit().putString(PVR_TYPE, type).apply()
    fun isSeriesRecordingEnabled(): Boolean = prefs.getBoolean(SERIES_RECORDING, false)
    fun isSmsLoginEnabled(): Boolean = prefs.getBoolean(SMS_LOGIN, false)
    fun adZone(adParameter: String): Int? = prefs.getInt(AD_ZONE + adParameter, -1).takeIf { it >= 0 }

    /** The discovery sections in the configured order; a type the app doesn't know is UNSUPPORTED. */
    fun discoveryOptions(): List<DiscoverySection> {
        val json = prefs.getString(DISCOVERY, null) ?: return emptyList()
        val type = Types.newParameterizedType(List::class.java, DiscoverySection::class.java)
        return sectionsMoshi.adapter<List<DiscoverySection>>(type).fromJson(json).orEmpty()
    }

    /** Keeps the home part of the backend's config. */
    fun update(home: JsonObject?) {
        if (home == null) return
        val edit = prefs.edit().putString(DISCOVERY, home.get("discovery")?.toString())
            .putBoolean(SMS_LOGIN, home.get("smsLogin")?.asBoolean ?: false)
            .putString(PVR_TYPE, home.get("pvr")?.asString ?: "")
            .putInt(ServerParams.REPLAY_PERIOD, home.get("replayDays")?.asInt ?: 7)
        home.getAsJsonObject("adZones")?.entrySet()?.forEach { edit.putInt(AD_ZONE + it.key, it.value.asInt) }
        edit.apply()
    }

    companion object {
        const val PVR_TYPE = "config.pvr"
        const val SERIES_RECORDING = "config.seriesRecording"
        const val SMS_LOGIN = "config.smsLogin"
        const val DISCOVERY = "config.discovery"
        const val AD_ZONE = "config.adZone."

        private val sectionsMoshi = Moshi.Builder().add(DiscoveryPageElements::class.java, object : JsonAdapter<DiscoveryPageElements>() {
            override fun fromJson(reader: JsonReader) = reader.nextString().let { value ->
                DiscoveryPageElements.values().firstOrNull { it.value == value } ?: DiscoveryPageElements.UNSUPPORTED
            }

            override fun toJson(writer: JsonWriter, value: DiscoveryPageElements?) {
                writer.value(value?.value)
            }
        }).add(KotlinJsonAdapterFactory()).build()
    }
}

/** The user's session at the backend; the home screen can be shown without one when SMS login is on. */
class Session(private val account: Account) {
    fun isLoggedIn(): Boolean = account.isLoggedIn()

    /** Before the login screen is opened: the previous login is forgotten, so the user logs in anew. */
    fun prepareLogin() = account.logout()
}

/** Request parameters shared by legacy calls: the user id sent as "u". */
class RequestsHelper(private val prefs: SharedPreferences) {
    fun getUserParam(): String = prefs.getString(USER_ID, "") ?: ""
    /** This device's id at the backend, made once. */
    fun deviceSecret(): String = prefs.getString(DEVICE_SECRET, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(DEVICE_SECRET, it).apply() }

    companion object {
        const val USER_ID = "requests.userId"
        const val DEVICE_SECRET = "requests.deviceSecret"
    }
}
