package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/** What the cast dialog of the details screen shows: the device name and whether an asset is being cast. */
data class ModalCastData(val deviceName: String?, val isCasting: Boolean) : Serializable
