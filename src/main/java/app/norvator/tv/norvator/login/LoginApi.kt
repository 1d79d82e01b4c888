/*
 * Retrofit endpoints of the login flow: config, login, device replacement, device list, session
 * check and free registration. login and replaceDevice return the raw Response, so a caller can
 * read the status code and the body of a failed call. The request and response classes below are
 * their bodies.
 */
package app.norvator.tv.norvator.login

import app.norvator.tv.norvator.model.logged_device.LoggedDevice
import app.norvator.tv.norvator.model.login.FreeRegistrationResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/** The operator backend's login endpoints. */
interface LoginApi {
    @GET("api/config")
    fun config(): Single<RemoteConfig>

    @POST("api/login")
    fun login(@Body request: LoginRequest): Single<Response<LoginResponse>>

    @POST("api/login/replace")
    fun replaceDevice(@Body request: ReplaceDeviceRequest): Single<Response<LoginResponse>>

    /**
     * The session's secret goes in the X-Secret header.
     */
    @GET("api/devices")
    fun devices(@Header("X-Secret") secret: String?): Single<List<LoggedDevice>>

    @GET("api/session")
    fun session(@Header("X-Secret") secret: String?): Single<Response<String>>

    @GET("api/free-registration")
    fun freeRegistration(): Single<FreeRegistrationResponse>
}

/**
 * Every field has a default, so fields the server leaves out keep values such as a 60-second
 * report interval.
 */
class RemoteConfig(val loginTypes: List<String> = emptyList(), val freeRegistration: Boolean = false, val reportIntervalSeconds: Long = 60,
                   val home: com.google.gson.JsonObject? = null, val usabillaFormId: String? = null)

class LoginRequest @JvmOverloads constructor(val type: String, val username: String, val password: String, val deviceId: String,
                                        val deviceName: String, val deviceType: String = "mobile")

/**
 * The ticket comes from a 409 login response. removeDeviceId names the device to log out.
 */
class ReplaceDeviceRequest(val ticket: String, val removeDeviceId: String)

/**
 * The presenter expects a secret on success, and a ticket with the devices on status 409.
 */
class LoginResponse(val secret: String? = null, val error: String? = null, val ticket: String? = null, val devices: List<LoggedDevice>? = null)
