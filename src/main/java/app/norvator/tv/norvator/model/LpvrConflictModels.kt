/*
 * Gson models for conflicts. Each Conflict has an id and a list of resolutions, each resolution
 * lists usages, and each usage names a purpose string with free-form JSON params. The companion
 * constants are purpose-like string values.
 */
package app.norvator.tv.norvator.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class LpvrConflictModels {
    inner class Usage {
        @SerializedName("purpose")
        var purpose: String = ""
        @SerializedName("params")
        var params: JsonObject = JsonObject()
    }

    inner class Conflict {
        @SerializedName("id")
        var id: Int = -1
        @SerializedName("resolutions")
        var conflictResolutions: List<ConflictResolutions> = emptyList()
    }

    inner class ConflictResolutions {
        @SerializedName("usages")
        var usages: List<Usage> = emptyList()
    }

    companion object {
        const val TUNING = "TUNING"
        const val DVBS_TV = "DVBS_TV"
        const val RECORDING = "RECORDING"
        const val FST_SCAN = "FST_SCAN"
        const val DISEQC_AUTODETECTION = "DISEQC_AUTODETECTION"
        const val RECURRING_RECORDING = "RECURRING_RECORDING"
        const val OTA_FW_UPGRADE = "OTA_FW_UPGRADE"
        const val OTA_FW_CHECK = "OTA_FW_CHECK"
        const val FST_VERSION_SCAN = "FST_VERSION_SCAN"
        const val OTA_PORTAL_UPGRADE = "OTA_PORTAL_UPGRADE"
        const val OTA_PORTAL_CHECK = "OTA_PORTAL_CHECK"
    }
}
