/*
 * Titled list of items; the title-only constructor leaves group 0, no listener and null data.
 */
package app.norvator.tv.norvator.model

import android.view.View

open class Section<out T>(
    val title: String,
    val group: Int,
    val onMoreClicked: View.OnClickListener?,
    val dataModel: List<T>?
) {

    constructor(title: String) : this(title, 0, null, dataModel = null)
}
