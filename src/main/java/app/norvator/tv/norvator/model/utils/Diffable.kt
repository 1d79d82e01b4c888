package app.norvator.tv.norvator.model.utils

import android.os.Bundle

/** A list item that can describe what changed against its previous version (for DiffUtil payloads). */
interface Diffable {
    fun diffToBundle(oldItem: Any): Bundle?
}
