package configure

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/** The TV-API's GDPR consents of the logged-in user. */
interface GdprApi {
    @GET("tvapi/gdpr/consents")
    fun consents(@Header("X-Secret") secret: String?): Single<List<Consent>>

    /** Saves the user's choices (consent id -> accepted); answers with the consents as stored. */
    @POST("tvapi/gdpr/consents")
    fun save(@Header("X-Secret") secret: String?, @Body choices: Map<String, Boolean>): Single<List<Consent>>
}

data class Consent(val id: String, val title: String, val description: String, val accepted: Boolean)
