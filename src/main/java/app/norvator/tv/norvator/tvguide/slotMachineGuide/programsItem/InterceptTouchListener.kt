/*
 * Touch listener for a nested RecyclerView that, during drags, lets its parent take over the
 * gesture only when the finger is not over any item.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal object InterceptTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                view.parent.requestDisallowInterceptTouchEvent(true)
                // Throws ClassCastException if attached to anything other than a RecyclerView.
                val recyclerView = (view as RecyclerView)
                // Keep the touch only while the finger is over an item
                val item = recyclerView.findChildViewUnder(event.x, event.y)
                if (item != null) {
                    recyclerView.parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    // Over empty space the parent may intercept again and take the gesture.
                    recyclerView.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        // Returning false leaves the event to the RecyclerView's own touch handling.
        return false
    }
}
