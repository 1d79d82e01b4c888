package app.norvator.tv.norvator.ds.models.owner

import android.content.SharedPreferences
import app.norvator.tv.norvator.model.owner.Owner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The VOD owners the app saved (JSON list under [OWNERS_KEY]). */
object OwnerUtils {
    const val OWNERS_KEY = "owners"
    /** The owner's flag bit of adult content. */
    const val FLAG_ADULT = 1

    @JvmStatic
    fun getOwners(prefs: SharedPreferences): List<Owner> {
        val json = prefs.getString(OWNERS_KEY, null) ?: return emptyList()
        return Gson().fromJson<List<Owner>>(json, object : TypeToken<List<Owner>>() {}.type) ?: emptyList()
    }

    /** Owner flag: the owner's content are catch-ups of TV programmes. */
    const val CATCHUP = 2

    @JvmStatic
    fun getOnlyCatchupOwners(owners: List<Owner>): List<Owner> = owners.filter { it.flags and CATCHUP != 0 }

    /** The owners' ids, comma separated. */
    @JvmStatic
    fun getIds(owners: List<Owner>?): String = owners.orEmpty().joinToString(",") { it.id }

    /** Keeps [owners] with the saved ones (a loaded owner replaces the saved one of its id). */
    @JvmStatic
    fun saveOwners(prefs: SharedPreferences, owners: List<Owner>) {
        val all = getOwners(prefs).filter { saved -> owners.none { it.id == saved.id } } + owners
        prefs.edit().putString(OWNERS_KEY, Gson().toJson(all)).apply()
    }

    @JvmStatic
    fun isOwnerAdult(owner: Owner): Boolean = owner.flags and FLAG_ADULT != 0
}
