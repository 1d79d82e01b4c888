package util

import android.app.Activity
import android.content.Context

/** The context dialogs of a screen are built on: the screen itself while it is shown, else the application. */
object ContextHelper {
    fun from(activity: Activity): Context = if (activity.isFinishing) activity.applicationContext else activity
}
