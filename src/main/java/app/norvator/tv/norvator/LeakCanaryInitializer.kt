package app.norvator.tv.norvator

import android.app.Application
import leakcanary.AppWatcher

object LeakCanaryInitializer {

    /** Watches destroyed activities, fragments and view models for leaks. */
    @JvmStatic
    fun init(application: Application) {
        if (!AppWatcher.isInstalled) AppWatcher.manualInstall(application)
    }
}
