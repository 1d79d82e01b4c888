package d5

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.components.StartComponent
import app.norvator.tv.norvator.playback.PlaybackIntents
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity
import nl.streamgroup.skylinkcz.R

/** Window settings shared by the TV-API screens. */
object ActivityConfigurator {
    /** Phones show the TV-API screens upright; tablets turn freely. */
    fun configure(activity: Activity) {
        if (!activity.resources.getBoolean(R.bool.is_tablet)) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}

/** The screen's name for statistics: the title of the component it shows, else its class. */
fun screenName(activity: Activity): String =
    activity.intent.getParcelableExtra<NavigationComponent>(KEY_COMPONENT)?.title
        ?: activity.javaClass.simpleName

/**
 * Opens an asset: a navigation asset opens its discovery page on the single-component screen; any
 * VOD or a channel plays on the player screen; any other asset goes there by its id and type.
 */
fun Activity.openAsset(asset: ShortAsset, fromStart: Boolean) {
    if (asset is ShortNav) {
        val page = StartComponent(asset.id, asset.componentTitle ?: asset.title, null, null, DiscoveryComponent(asset.component ?: asset.id))
        startActivity(Intent(this, TVApiSingleComponentActivity::class.java).putExtra(KEY_COMPONENT, page))
        return
    }
    startActivity(when (asset) {
        is ShortVod -> PlaybackIntents.forVod(this, asset)
        is ShortChannel -> PlaybackIntents.createIntent(this, asset)
        else -> Intent().setComponent(ComponentName(packageName, PLAYER_SCREEN))
            .putExtra("asset_id", asset.id).putExtra("asset_type", asset.type.name).putExtra("from_start", fromStart)
    })
}

/** The single-component screen's extra: the [NavigationComponent] it shows. */
const val KEY_COMPONENT = "key_component_extra"

private const val PLAYER_SCREEN = "app.norvator.tv.norvator.playback.PlayerDetailsActivity"
