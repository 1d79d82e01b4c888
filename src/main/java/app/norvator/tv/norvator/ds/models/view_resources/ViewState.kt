/*
 * States a view can be in: loading, populated or empty.
 */
package app.norvator.tv.norvator.ds.models.view_resources

enum class ViewState {
    LOADING,
    POPULATED,
    EMPTY
}
