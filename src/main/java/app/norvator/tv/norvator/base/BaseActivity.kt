package app.norvator.tv.norvator.base

import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject
import androidx.appcompat.widget.Toolbar
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import nl.streamgroup.skylinkcz.R

/** Base of the app's inner screens: a toolbar with its title and the back arrow over one content frame. */
abstract class BaseActivity : AppCompatActivity(), PageTrackable {

    fun setupContent(title: String, content: View?) {
        setContentView(R.layout.base_activity_layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = title
        content?.let { findViewById<ViewGroup>(R.id.flContent)!!.addView(it) }
    }

    fun setContentWithTitle(resId: Int, view: View?) = setupContent(getString(resId), view)

    private val destroySubject = MaybeSubject.create<Boolean>()

    /** Emits true once when the screen is destroyed: work bound to the screen stops there. */
    val destroyEvent: Maybe<Boolean> = destroySubject.hide()

    fun showTitledContent(title: String, content: View?) = setupContent(title, content)

    /** Sets the toolbar's title; sets up the toolbar and the empty content frame first if not yet done. */
    fun setToolbarTitle(title: String) {
        if (findViewById<View>(R.id.toolbar) == null) setupContent(title, null) else supportActionBar?.title = title
    }

    override fun onDestroy() {
        destroySubject.onSuccess(true)
        super.onDestroy()
    }

    /** The screen was opened without what it shows (e.g. restored after the data was lost): say so and close. */
    fun handleMissingContent() {
        Toast.makeText(this, R.string.content_missing, Toast.LENGTH_SHORT).show()
        finish()
    }
}
