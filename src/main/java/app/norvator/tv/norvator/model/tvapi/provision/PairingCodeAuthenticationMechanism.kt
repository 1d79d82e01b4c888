/*
 * Wraps one untyped, nullable value in a data class compared by value.
 */
package app.norvator.tv.norvator.model.tvapi.provision

/**
 * Two instances are equal when their non values are equal.
 */
data class PairingCodeAuthenticationMechanism(
        val non: Any?
)
