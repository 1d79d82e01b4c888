package viewscope

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine scope of the lifecycle the view lives in: its fragment's view lifecycle (the view tree's
 * owner), else its activity's; the work launched in it ends with that lifecycle.
 */
fun View.lifecycleScopeOfView(): CoroutineScope {
    val owner = findViewTreeLifecycleOwner() ?: context.lifecycleOwner()
        ?: throw IllegalStateException("The view is in no lifecycle: $this")
    return owner.lifecycleScope
}

private tailrec fun Context.lifecycleOwner(): LifecycleOwner? = when (this) {
    is LifecycleOwner -> this
    is ContextWrapper -> baseContext.lifecycleOwner()
    else -> null
}
