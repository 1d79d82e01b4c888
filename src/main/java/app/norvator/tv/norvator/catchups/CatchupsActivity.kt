/*
 * Configures the shared programs screen for catch-up content: it sets the tab title, tab position
 * and page name, and supplies a CatchupsActivityPresenter built on the inherited data provider.
 */
package app.norvator.tv.norvator.catchups

import androidx.annotation.StringRes

import app.norvator.tv.norvator.abstract_programs.AbstractProgramsActivity
import app.norvator.tv.norvator.abstract_programs.AbstractProgramsPresenter

import io.reactivex.Maybe

import nl.streamgroup.skylinkcz.R

class CatchupsActivity : AbstractProgramsActivity() {

    @StringRes
    override fun getTabNameRes(): Int = R.string.tab_catchups_name

    override fun getTabIndex() = 2

    override fun getPageName() = "catchup_page"

    override fun createPresenter(destroyEvent: Maybe<Boolean>): AbstractProgramsPresenter = CatchupsActivityPresenter(dataProvider, this)

}
