/*
 * Fetches the catch-up genres once on start, off the main thread, and shows their translated names
 * in the activity's list. The click handler indexes the untranslated list, so the genre screen
 * gets the backend key in its "genre-name" extra, not the label the user saw.
 */
package app.norvator.tv.norvator.catchups

import android.content.Intent
import app.norvator.tv.norvator.abstract_programs.AbstractProgramsActivity
import app.norvator.tv.norvator.abstract_programs.AbstractProgramsPresenter
import app.norvator.tv.norvator.common.CategoryTranslator
import app.norvator.tv.norvator.ds.providers.DataProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import nl.streamgroup.skylinkcz.R

/** The catch-ups overview: the genres of the catch-ups from the backend; a genre opens its catch-ups. */
class CatchupsActivityPresenter(private val dp: DataProvider, private val activity: AbstractProgramsActivity) :
    AbstractProgramsPresenter {

    override fun start() {
        val loading = dp.catchups().genres().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ genres ->
                activity.showItems(genres.map { CategoryTranslator.translate(activity, it) }) { position ->
                    activity.startActivity(Intent(activity, CatchupsGenreActivity::class.java).putExtra("genre-name", genres[position]))
                }
            }, { activity.showError(R.string.catchups_load_error) })
        // Disposing on destroy keeps a late result or error from touching a finished activity.
        activity.destroyEvent.subscribe { loading.dispose() }
    }
}
