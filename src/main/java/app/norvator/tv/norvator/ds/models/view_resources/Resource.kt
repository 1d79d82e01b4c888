package app.norvator.tv.norvator.ds.models.view_resources

/**
 * A wrapper around a view data + state.
*/

data class Resource<out T> constructor(
    val state: ViewState,
    val data: T? = null
)
