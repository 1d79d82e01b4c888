package e1

import android.view.View
import app.norvator.tv.norvator.coroutines.viewScope
import kotlinx.coroutines.CoroutineScope

/** The view's coroutine scope, on the main thread, ended with the view. */
val View.lifecycleScope: CoroutineScope get() = viewScope()
