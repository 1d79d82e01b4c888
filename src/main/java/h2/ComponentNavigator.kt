package h2

import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent

/** Opens a navigation component (from a link inside another component). */
interface ComponentNavigator {
    operator fun invoke(type: ComponentType, navigationComponent: NavigationComponent, topComponentId: String?)
}
