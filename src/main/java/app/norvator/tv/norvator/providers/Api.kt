/*
 * Builds Retrofit services with Gson and RxJava 2 adapters, and ErrorApi uses them to post JSON
 * error reports to the backend's api/errors endpoint. Every create call builds a new Retrofit
 * instance. A report reads its base URL only when its body is built.
 */
package app.norvator.tv.norvator.providers

import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/** Retrofit over the operator's backend at the DataProvider's base URL. */
object Api {
    fun <T> create(baseUrl: String, service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(service)
}

/** Error reports: `report(debug).body(json)` posts one batch. */
class ErrorApi(private val baseUrl: () -> String) {

    interface Service {
        @POST("api/errors")
        fun report(@Query("debug") debug: Boolean, @Body body: RequestBody): Call<String>
    }

    fun report(debug: Boolean) = Report(debug)

    inner class Report(private val debug: Boolean) {
        // Returns a Call that has not run yet, so the caller must execute or enqueue it; baseUrl()
        // is read again on every body call.
        fun body(json: String): Call<String> = Api.create(baseUrl(), Service::class.java)
            .report(debug, RequestBody.create(MediaType.parse("application/json"), json))
    }
}
