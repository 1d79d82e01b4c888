package y4

import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.providers.TvApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The state of a TV-API screen: the page it shows, and assets fetched by id (to open them). */
class TVApiActivityViewModel(private val api: TvApi) : ViewModel() {
    private var pageId = "tvapi"

    fun getPageId(): String = pageId

    /** The component shown sets the page's id (its navigation id). */
    fun setPageId(id: String) {
        pageId = id
    }

    /** The asset [id] from the TV-API; null when the backend does not know it or can't be reached. */
    suspend fun getShortAsset(id: String): ShortAsset? = withContext(Dispatchers.IO) {
        try {
            AssetsMapper.mapShortAsset(api.asset(TvApi.secret(), id).blockingGet())
        } catch (e: RuntimeException) {
            null
        }
    }
}
