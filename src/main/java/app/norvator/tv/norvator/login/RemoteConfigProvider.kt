/*
 * Requests the app configuration. On success it stores the config, passes its home part on to the
 * data provider's config, and saves the report interval and form id in shared preferences.
 */
package app.norvator.tv.norvator.login

import app.norvator.tv.norvator.LeakCanaryInitializer
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.providers.ServerParams
import io.reactivex.Single

/** The backend's app configuration (login types, free registration, report interval, feedback form), kept once loaded. */
class RemoteConfigProvider(private val dataProvider: DataProvider) {
    var config: RemoteConfig? = null
        private set

    /**
     * Every call makes a new request. The side effects run only on success, and config keeps the
     * most recent result.
     */
    fun load(): Single<RemoteConfig> = dataProvider.loginApi().config().doOnSuccess {
        config = it
        dataProvider.config().update(it.home)
        dataProvider.sharedPrefs().edit().putLong(ServerParams.REPORT_INTERVAL, it.reportIntervalSeconds)
            .putString(LeakCanaryInitializer.USABILLA_FORM_ID, it.usabillaFormId).apply()
    }
}
