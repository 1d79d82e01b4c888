package f0

import javax.inject.Inject
import javax.inject.Singleton

/** What this build flavour of the app allows. */
@Singleton
class FlavorConstants @Inject constructor() {
    /** The player may go to picture-in-picture (where the device has it). */
    val isPipEnabled: Boolean = true
}
