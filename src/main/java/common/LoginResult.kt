package common

/** How a login asked for by a TV-API screen ended; [Prompt]: logged in, and the consents must be asked. */
sealed class LoginResult {
    object Success : LoginResult()
    object Cancelled : LoginResult()
    object Prompt : LoginResult()
}
