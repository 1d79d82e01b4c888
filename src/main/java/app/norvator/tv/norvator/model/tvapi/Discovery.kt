package app.norvator.tv.norvator.model.tvapi

import android.content.Intent
import android.os.Bundle
import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowMore
import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowResponse
import com.google.gson.annotations.SerializedName
import java.util.UUID

/** How a discovery row lays out its assets. */
enum class Style(val adapterType: assets.AdapterType) {
    VERTICAL(assets.AdapterType.POSTER),
    CIRCLE_VERTICAL(assets.AdapterType.CIRCLE),
    NAV_VERTICAL(assets.AdapterType.NAV),
    HORIZONTAL(assets.AdapterType.POSTER),
    CIRCLE_HORIZONTAL(assets.AdapterType.CIRCLE);

    companion object {
        fun from(value: String?): Style =
            values().firstOrNull { it.name.equals(value?.replace('-', '_'), ignoreCase = true) } ?: HORIZONTAL
    }
}

fun Style.isHorizontal(): Boolean = this == Style.HORIZONTAL || this == Style.CIRCLE_HORIZONTAL

/** Whether a row shows images of its assets or only their texts. */
enum class RenderType {
    Image, Text;

    companion object {
        fun from(value: String?): RenderType = if (value.equals("text", ignoreCase = true)) Text else Image
    }
}

/** What a click on an asset of a row does. */
enum class ClickAction {
    @SerializedName("detail") DETAIL,
    @SerializedName("play") PLAY;

    companion object {
        fun from(value: String?): ClickAction? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}

/** One row of a discovery page: its title, layout and the query of its assets. */
data class DiscoveryRow(
    val title: String,
    val showTitle: Boolean,
    val imageType: AdapterImageType?,
    val renderType: RenderType,
    val style: Style,
    val query: String,
    val clickAction: ClickAction?,
    val hideAssetTitle: Boolean,
    val hideAssetSubtitle: Boolean,
    val discoveryRowMore: DiscoveryRowMore?
) {
    companion object {
        fun from(response: DiscoveryRowResponse) = DiscoveryRow(
            title = response.title,
            showTitle = response.hideTitle != true,
            imageType = AdapterImageType.values().firstOrNull { it.name.equals(response.imageType, ignoreCase = true) },
            renderType = RenderType.from(response.renderType),
            style = Style.from(response.style),
            query = response.query,
            clickAction = ClickAction.from(response.clickAction),
            hideAssetTitle = response.hideAssetTitle == true,
            hideAssetSubtitle = response.hideAssetSubtitle == true,
            discoveryRowMore = response.discoveryRowMore
        )
    }
}

/** State of data loaded for a view. */
sealed class ViewState<out T> {
    data class Populated<T>(val data: T) : ViewState<T>()
    object Loading : ViewState<Nothing>()
    object Empty : ViewState<Nothing>()
    data class NorvatorError(val code: Int, val message: String?) : ViewState<Nothing>()
    data class ThrowableError(val throwable: Throwable) : ViewState<Nothing>()
}

/** A grey stand-in item shown while the assets of a row load. */
class PlaceholderAsset : ShortAsset(UUID.randomUUID().toString(), AssetType.NAV, "", null)

/** The single-screen components the TV-API screens can open full screen. */
enum class SingleComponentType { LIVE_TV, SHORTS }

private const val KEY_DELETABLE = "key_deletable_type"

fun Intent.getDeletable(): DeletableType? = getStringExtra(KEY_DELETABLE)?.let { DeletableType.valueOf(it) }

fun Intent.putDeletable(type: DeletableType): Intent = putExtra(KEY_DELETABLE, type.name)

fun Bundle.putDeletable(type: DeletableType) = putString(KEY_DELETABLE, type.name)

fun Bundle.getDeletable(): DeletableType? = getString(KEY_DELETABLE)?.let { DeletableType.valueOf(it) }
