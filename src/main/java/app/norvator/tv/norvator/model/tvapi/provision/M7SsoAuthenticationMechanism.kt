/*
 * Gson model of the SSO mechanism, made of a service name and a company name. Both are declared
 * non-null.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class M7SsoAuthenticationMechanism(
        @SerializedName("ssoService")
        val ssoService: String,
        @SerializedName("ssoCompanyName")
        val ssoCompanyName: String
)
