/*
 * Gson model that holds a single group key id, which may be null.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class GroupKeyAuthenticationMechanism(
        @SerializedName("groupKeyId")
        val groupKeyId: String?
)
