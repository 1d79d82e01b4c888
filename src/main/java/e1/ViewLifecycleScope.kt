package e1

import android.view.View
import kotlinx.coroutines.CoroutineScope
import viewscope.lifecycleScopeOfView

/** The coroutine scope of the lifecycle the view lives in ([lifecycleScopeOfView]). */
val View.lifecycleScope: CoroutineScope get() = lifecycleScopeOfView()
