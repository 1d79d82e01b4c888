/*
 * Gives a ShortsView a translator and a ShortsRepository. The repository is backed by its own
 * Retrofit ShortsApi, built from the app's base URL and Gson instance, so responses parse like the
 * rest of the backend calls.
 */
package dg

import android.content.Context
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.providers.TvApi
import bg.ShortsApi
import bg.ShortsRepository
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.norvator.shorts.ShortsView
import translation.Translator

/** Gives a shorts view its parts: the translator and a repository of its own over the backend. */
object ShortsComponent {
    fun install(context: Context, view: ShortsView) {
        val webRequest = ExApplication.getDataProvider().webRequest()
        // Each install builds a new Retrofit instance. The RxJava2 adapter lets ShortsApi methods
        // return Rx types.
        val api = Retrofit.Builder()
            .baseUrl(webRequest.getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create(webRequest.gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ShortsApi::class.java)
        view.translator = Translator(context)
        // The secret is read through a lambda, so it is fetched when the repository calls it
        // rather than fixed at install time.
        view.shortsRepository = ShortsRepository(context, api) { TvApi.secret() }
    }
}
