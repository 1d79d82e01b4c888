/*
 * A programs list view that adds an owner filter and ties its presenter's lifetime to window
 * attachment. The owner comes from the "owner" bundle entry. The presenter gets a Maybe whose
 * emitter is captured on subscription and completed with true when the view detaches; if nothing
 * ever subscribed, detaching emits nothing.
 */
package app.norvator.tv.norvator.catchups

import android.content.Context
import android.os.Bundle

import app.norvator.tv.norvator.abstract_programs.AbstractProgramsView
import app.norvator.tv.norvator.abstract_programs.AbstractProgramsViewPresenter

import io.reactivex.Maybe
import io.reactivex.MaybeEmitter

class CatchupsView : AbstractProgramsView {

    private var mOwner: String = ""
    private var onDetachSub: MaybeEmitter<in Boolean>? = null

    constructor(context: Context, b: Bundle) : super(context, b)

    override fun initDataFromBundle(b: Bundle) {
        mOwner = b.getString(OWNER) ?: ""
    }

    override fun initPresenter(): AbstractProgramsViewPresenter<*> = CatchupsPresenter(dp, this, mChannelName, mOwner, mGenre,
            Maybe.create<Boolean> { onDetachSub = it })

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if(onDetachSub != null)
        onDetachSub?.onSuccess(true)
    }

    companion object {
        const val OWNER = "owner"
    }
}
