/*
 * Turns on Stetho's default debugging hooks for the application.
 */
package app.norvator.tv.norvator

import android.app.Application
import com.facebook.stetho.Stetho

object StethoInitializer {

    @JvmStatic
    fun init(application: Application) {
        Stetho.initializeWithDefaults(application)
    }
}
