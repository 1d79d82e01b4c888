/*
 * Installs a process-wide uncaught-exception handler that wraps whichever handler was set before
 * it; on a crash it logs the error, starts CrashActivity with the stack trace as text, then passes
 * the error to the wrapped handler.
 */
package app.norvator.tv.norvator.error_reporter

import android.content.Context
import android.content.Intent
import android.util.Log

/** Catches crashes: opens the crash screen with the error, then lets the platform end the process. */
class ErrorReporterSetup private constructor() {

    fun init(context: Context) {
        val appContext = context.applicationContext ?: context
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Our handler is already installed, so a repeated init does not wrap it a second time.
        if (previous is Handler) return
        Thread.setDefaultUncaughtExceptionHandler(Handler(appContext, previous))
    }

    private class Handler(val context: Context, val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, error: Throwable) {
            Log.e("ErrorReporter", "crash in ${thread.name}", error)
            // NEW_TASK is needed because this starts from a non-activity context, and CLEAR_TASK
            // drops the task's old activities.
            context.startActivity(Intent(context, CrashActivity::class.java)
                .putExtra(CrashActivity.EXTRA_ERROR, Log.getStackTraceString(error))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            // When no earlier handler exists, nothing runs after the crash screen is started.
            previous?.uncaughtException(thread, error)
        }
    }

    companion object {
        @JvmField
        val instance = ErrorReporterSetup()
    }
}
