package app.norvator.tv.norvator.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import nl.streamgroup.skylinkcz.R

/** A coroutine scope per view, on the main thread, cancelled when the view is detached from its window. */
object ViewCoroutineScopes {
    @JvmStatic
    fun scopeOf(view: View): CoroutineScope {
        (view.getTag(R.id.view_coroutine_scope) as CoroutineScope?)?.let { return it }
        val scope = MainScope()
        view.setTag(R.id.view_coroutine_scope, scope)
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                v.setTag(R.id.view_coroutine_scope, null)
                scope.cancel()
            }
        })
        return scope
    }
}

/** The view's coroutine scope ([ViewCoroutineScopes.scopeOf]). */
fun View.viewScope(): CoroutineScope = ViewCoroutineScopes.scopeOf(this)
