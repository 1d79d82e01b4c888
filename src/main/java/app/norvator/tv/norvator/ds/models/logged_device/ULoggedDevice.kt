/*
 * Holds one comparator that orders logged devices by lastActivity, largest value first.
 */
package app.norvator.tv.norvator.ds.models.logged_device

import app.norvator.tv.norvator.model.logged_device.LoggedDevice

object ULoggedDevice {
    /** Most recently active first. */
    @JvmField
    val sortByLastActivity: Comparator<LoggedDevice> = compareByDescending { it.lastActivity }
}
