package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType

/** A screen (component) the app can navigate to; [name] picks e.g. the page of the component. */
abstract class UiNavigation(val type: ComponentType, val name: String? = null) : Parcelable

/** Entry of the navigation menu (start or top location) with the component it opens. */
abstract class NavigationComponent(
    open val id: String,
    open val title: String,
    open var label: String?,
    open val icon: String?,
    open var mainComponent: UiNavigation,
    open val topComponents: List<NavigationComponent>,
    open val location: ComponentLocation,
    open var translatedLabel: String?
) : Parcelable

fun readMainComponentFromParcel(source: Parcel): UiNavigation =
    source.readParcelable(UiNavigation::class.java.classLoader)
        ?: throw IllegalStateException("Navigation component without main component")
