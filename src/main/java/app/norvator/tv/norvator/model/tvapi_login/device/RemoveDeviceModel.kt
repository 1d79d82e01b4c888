/*
 * Serializable holder of a label, current device id and device entries, which must also be
 * Serializable at runtime.
 */
package app.norvator.tv.norvator.model.tvapi_login.device

import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import java.io.Serializable

class RemoveDeviceModel(val label: String?, val currentDeviceId: String?, val devices: List<DeviceEntry>) : Serializable
