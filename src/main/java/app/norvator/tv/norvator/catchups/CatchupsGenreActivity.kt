/*
 * Shows catch-up programs for the one genre passed in the launching intent. onCreate reads the
 * genre name and titles the screen with its translated form. It then loads the accessible owners
 * and keeps only the catch-up owners. Finally it adds a CatchupsView set up with that genre and
 * those owner ids. The view is added only once the owner stream emits, so the content area stays
 * empty until then.
 */
package app.norvator.tv.norvator.catchups

import android.os.Bundle
import android.view.MenuItem

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.common.CategoryTranslator
import app.norvator.tv.norvator.ds.models.owner.OwnerUtils
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.owner.Owner

import nl.streamgroup.skylinkcz.R

class CatchupsGenreActivity : BaseActivity() {

    lateinit var dataProvider: DataProvider

    override fun getPageName() = "catchup_genre_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataProvider = ExApplication.getDataProvider()
        var genreName: String = ""
        setToolbarTitle(R.string.tab_catchups_name)
        // The launching intent must carry extras, because the !! throws when there are none; a
        // missing "genre-name" entry only leaves the genre empty.
        intent.extras!!.let {
            when {
                it.containsKey("genre-name") -> {
                    genreName = it.getString("genre-name")!!
                    title = CategoryTranslator.translate(this, genreName)
                }
            }
        }
        dataProvider.vod().getAccessibleOwner().
                        compose(::filterOwners).subscribe{ mOwners = OwnerUtils.getOnlyCatchupOwners(it)
                                                certainLayoutContainer().addView(CatchupsView(this, Bundle().apply { putString("extra-type", genreName); putString("owner", OwnerUtils.getIds(mOwners)) }))
                        }
    }

    private var mOwners: List<Owner>? = null


    /**
     * The toolbar home button closes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
