/*
 * Holds version and generation counters that Gson fills from short JSON keys. Each counter keeps
 * its initial 0 when its key is not set.
 */
package app.norvator.tv.norvator.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DataGen : Serializable {
    @SerializedName("ov")
    var offerVersion: Long = 0
    @SerializedName("ug")
    var userGen: Long = 0
    @SerializedName("cg")
    var channelGen: Long = 0
    @SerializedName("vv")
    var videoVersion: Long = 0
    @SerializedName("ev")
    var epgVersion: Long = 0
    @SerializedName("uo")
    var userOffers: Long = 0
    @SerializedName("ng")
    var npvrGen: Long = 0
}
