package app.norvator.tv.norvator.common

import android.content.Context

/** The name shown for a category or genre key of the backend: its string ("category_<key>"), else the key capitalised. */
object CategoryTranslator {

    @JvmStatic
    fun translate(context: Context, key: String): String {
        val id = context.resources.getIdentifier("category_" + key.lowercase(), "string", context.packageName)
        return if (id != 0) context.getString(id) else key.replaceFirstChar { it.uppercase() }
    }
}
