/*
 * Gson maps the series and program keys onto two integers, which start at -1.
 */
package app.norvator.tv.norvator.model.recording

import com.google.gson.annotations.SerializedName

class NpvrIntsResponse() {
    @SerializedName("series")
    var series: Int = -1

    @SerializedName("program")
    var program:Int = -1
}
