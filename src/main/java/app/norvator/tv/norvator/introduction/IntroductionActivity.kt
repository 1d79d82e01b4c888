/*
 * Steps through the Introduction pages passed as a serializable list, showing each one's title,
 * text and background. The button moves one page on, and stepping past the last page finishes the
 * activity. The layout is built in code, and all its views are shared with the local show
 * function.
 */
package app.norvator.tv.norvator.introduction

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import app.norvator.tv.norvator.model.Introduction
import nl.streamgroup.skylinkcz.R

/** The introduction pages (extra "introductions"), one after another; the last one's button closes it. */
class IntroductionActivity : AppCompatActivity(), PageTrackable {

    /**
     * This is a plain field that is not saved. A recreated activity starts again at the first
     * page.
     */
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val pages = intent.getSerializableExtra(EXTRA_INTRODUCTIONS) as? ArrayList<Introduction> ?: arrayListOf()
        val title = TextView(this)
        val text = TextView(this)
        val next = Button(this).apply { setText(R.string.next) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(title); addView(text); addView(next)
        })
        fun show() {
            // This check covers both the end of the pages and an empty list.
            if (page >= pages.size) return finish()
            title.text = pages[page].title
            text.text = pages[page].text
            // The background is set on the whole window's root view, not only on the title.
            title.rootView.setBackgroundResource(pages[page].background)
        }
        // The index is increased before show(). For example, with 2 pages, the second click makes
        // it 2 and finishes the activity.
        next.setOnClickListener { page++; show() }
        show()
    }

    override fun getPageName(): String = "introduction_page"

    companion object {
        const val EXTRA_INTRODUCTIONS = "introductions"
    }
}
