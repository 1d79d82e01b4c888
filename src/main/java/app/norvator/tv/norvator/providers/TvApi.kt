package app.norvator.tv.norvator.providers

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.response.CollectionsResponse
import app.norvator.tv.norvator.model.tvapi.response.DiscoveryPageDescription
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/** The TV-API of the operator's backend (the session secret in X-Secret). */
interface TvApi {
    /** A discovery page with its rows. */
    @GET("tvapi/discovery/{page}")
    fun page(@Header("X-Secret") secret: String?, @Path("page") page: String): Single<DiscoveryPageDescription>

    /** The live-TV component's collections of channels, each channel with its programme on now. */
    @GET("tvapi/livetv")
    fun liveTv(@Header("X-Secret") secret: String?): Single<CollectionsResponse>

    /** One page of the assets of a row's query, from [offset]; `next` is the offset of the following page. */
    @GET("tvapi/assets")
    fun assets(
        @Header("X-Secret") secret: String?,
        @Query("query") query: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): Single<PagedAssetsResponse>

    @GET("tvapi/assets/{id}")
    fun asset(@Header("X-Secret") secret: String?, @Path("id") id: String): Single<ShortAssetResponse>

    companion object {
        /** The TV-API at the app's current server URL. */
        fun create(): TvApi = ExApplication.getDataProvider().let { Api.create(it.webRequest().getBaseUrl(), TvApi::class.java) }

        fun secret(): String? = ExApplication.getDataProvider().account().secret()
    }
}

data class PagedAssetsResponse(
    @SerializedName("assets") val assets: List<ShortAssetResponse>,
    @SerializedName("next") val next: String?
)
