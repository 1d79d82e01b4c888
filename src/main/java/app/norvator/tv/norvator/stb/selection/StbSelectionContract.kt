/*
 * The view shows devices and ends the selection; the presenter loads devices, stores a choice and
 * reports the stored one. DeviceItem pairs a device with its checked state.
 */
package app.norvator.tv.norvator.stb.selection

import app.norvator.tv.norvator.model.logged_device.LoggedDevice

interface StbSelectionContract {

    interface StbSelectionView {
        fun showDevices(loggedDevices: List<LoggedDevice>)
        fun finishSelection()
    }

    interface StbSelectionPresenter {
        fun loadDevices()
        fun select(device: LoggedDevice)
        val isDeviceSelected: Boolean
        val selectedDevice: LoggedDevice
    }

    class DeviceItem(val device: LoggedDevice, val isSelected: Boolean)
}
