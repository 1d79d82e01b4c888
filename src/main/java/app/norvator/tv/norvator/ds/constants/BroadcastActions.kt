package app.norvator.tv.norvator.ds.constants

/** Local broadcast actions the screens listen to. */
object BroadcastActions {
    const val FAVOURITES_CHANGED = "app.norvator.tv.norvator.FAVOURITES_CHANGED"
    const val FAVORITES_CHANGED = FAVOURITES_CHANGED
}
