package d4

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import nl.streamgroup.skylinkcz.R

/** Shows a single component over the screen's content; back returns to the content. */
object FullscreenNavigator {
    fun FragmentManager.showFullscreen(component: FullscreenComponent, arguments: Bundle?) {
        val fragment = TVApiFragment.newInstance(component.type)
        fragment.arguments = Bundle(arguments ?: Bundle()).apply { putParcelable(TVApiFragment.KEY_FULLSCREEN, component) }
        beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(component.componentName).commit()
    }
}
