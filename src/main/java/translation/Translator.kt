package translation

import android.content.Context

/**
 * The app's texts by key ("sg.ui.download.quality.minimum"): the string resource of that name with the
 * dots as underscores; the key itself when there is none.
 */
class Translator(context: Context) {
    private val context = context.applicationContext

    fun translate(key: String): String {
        val id = context.resources.getIdentifier(key.replace('.', '_'), "string", context.packageName)
        return if (id == 0) key else context.getString(id)
    }

    /** The text of [key] with [params] filled in; null when there is no such text. */
    fun translateOrNull(key: String, params: List<String>?): String? {
        val id = context.resources.getIdentifier(key.replace('.', '_'), "string", context.packageName)
        return if (id == 0) null else context.getString(id, *(params ?: emptyList()).toTypedArray())
    }

    /** [translate] under the name the TV-API screens' localizer uses. */
    fun getString(key: String): String = translate(key)
}
