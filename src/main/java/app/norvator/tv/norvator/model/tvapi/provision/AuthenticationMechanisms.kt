/*
 * Gson model of the authentication mechanisms a provisioning reply may offer. All three are
 * nullable, so any mechanism that is absent stays null.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class AuthenticationMechanisms(
        @SerializedName("m7_sso")
        val m7Sso: M7SsoAuthenticationMechanism?,
        @SerializedName("pairing_code")
        val pairingCode: PairingCodeAuthenticationMechanism?,
        @SerializedName("group_key")
        val groupKey: GroupKeyAuthenticationMechanism?
)
