/*
 * Immutable state that holds authentication function entries keyed by AuthenticationFunction,
 * along with session properties.
 */
package app.norvator.tv.norvator.model.tvapi_login.landing

import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem

/**
 * Both fields have defaults (an empty map and SessionProperties with two nulls), so LandingModel()
 * builds an empty starting state and copy() can replace one field.
 */
data class LandingModel(
    val authenticationFunctions: Map<AuthenticationFunction, AuthenticationFunctionItem> = mapOf(),
    val sessionProperties: SessionProperties = SessionProperties(null, null),
)
