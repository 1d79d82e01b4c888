/*
 * Acts as a function that returns one shared ViewModelProvider.Factory. The factory builds the
 * listed view models by exact class match. DiscoveryViewModel, TVApiActivityViewModel and
 * LiveTvViewModel each get a new TvApi.create(), and the others get the application's data
 * provider where they take one.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.providers.TvApi
import configure.GdprViewModel

/** The factory of the TV-API screens' view models, built over the app's DataProvider. */
object ViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    private val factory = object : ViewModelProvider.Factory {
        // The casts hold because each branch builds an instance of exactly the requested class.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            GdprViewModel::class.java -> GdprViewModel(ExApplication.getDataProvider()) as T
            rows.DiscoveryViewModel::class.java -> rows.DiscoveryViewModel(TvApi.create()) as T
            membership.MembersViewModel::class.java -> membership.MembersViewModel(ExApplication.getDataProvider()) as T
            y4.TVApiActivityViewModel::class.java -> y4.TVApiActivityViewModel(TvApi.create()) as T
            livetv.LiveTvViewModel::class.java -> livetv.LiveTvViewModel(TvApi.create()) as T
            livetvpager.CollectionRefreshViewModel::class.java -> livetvpager.CollectionRefreshViewModel() as T
            else -> throw IllegalArgumentException("No view model " + modelClass.name)
        }
    }

    override fun invoke(): ViewModelProvider.Factory = factory
}
