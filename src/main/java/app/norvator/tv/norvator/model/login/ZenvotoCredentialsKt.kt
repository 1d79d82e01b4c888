/*
 * Treats credentials as empty when either value is null, not only both.
 */
@file:JvmName("ZenvotoCredentialsKt")

package app.norvator.tv.norvator.model.login

fun ZenvotoCredentials.isEmpty(): Boolean =
    this.applicationId == null || this.fieldId == null
