package app.norvator.tv.norvator.base

import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject
import androidx.appcompat.widget.Toolbar
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import app.norvator.tv.norvator.ds.base.HostActivity
import nl.streamgroup.skylinkcz.R

/** Base of the app's inner screens: a toolbar with its title and the back arrow over one content frame. */
abstract class BaseActivity : HostActivity(), PageTrackable {

    private val destroySubject = MaybeSubject.create<Boolean>()
    /** Emits true once when the screen is destroyed (ends the screen's requests and ads). */
    val destroyEvent: Maybe<Boolean> = destroySubject.hide()
    /** The frame the screen's content is put in (after [setupTitle]). */
    lateinit var contentLayout: ViewGroup

    open fun getLayoutResId(): Int = R.layout.base_activity_layout

    /** Lays out [getLayoutResId] with the toolbar titled [title] (back arrow unless [isTopLevel]) and [content] in it. */
    fun setupTitle(@StringRes title: Int, isTopLevel: Boolean, content: View?) {
        setContentView(getLayoutResId())
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(!isTopLevel)
        setTitle(title)   // the screen's title: a later one shows too
        contentLayout = findViewById(R.id.flContent)!!
        content?.let { contentLayout.addView(it) }
    }

    override fun onDestroy() {
        destroySubject.onSuccess(true)
        super.onDestroy()
    }

    fun setupContent(title: String, content: View?) {
        setContentView(R.layout.base_activity_layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(title)
        contentLayout = findViewById(R.id.flContent)!!
        content?.let { contentLayout.addView(it) }
    }

    /** Lays out the toolbar (titled later) and the empty content frame. */
    fun setupViews() = setupContent("", null)

    fun setContentWithTitle(resId: Int, view: View?) = setupContent(getString(resId), view)

    fun showTitledContent(title: String, content: View?) = setupContent(title, content)

    /** Sets the toolbar's title; sets up the toolbar and the empty content frame first if not yet done. */
    fun setToolbarTitle(title: String) {
        if (findViewById<View>(R.id.toolbar) == null) setupContent(title, null) else setTitle(title)
    }

    /** Lays out [getLayoutResId] with the toolbar titled [title] and the back arrow. */
    fun setToolbarTitle(@StringRes title: Int) = setupTitle(title, false, null)

    /** The content frame (after the toolbar is set up). */
    fun certainLayoutContainer(): ViewGroup = findViewById(R.id.flContent)!!

    /** The screen was opened without what it shows (e.g. restored after the data was lost): say so and close. */
    fun handleMissingContent() {
        Toast.makeText(this, R.string.content_missing, Toast.LENGTH_SHORT).show()
        finish()
    }
}
