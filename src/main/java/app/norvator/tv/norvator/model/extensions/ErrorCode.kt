package app.norvator.tv.norvator.model.extensions

/** The server's error message with the user-facing error code appended, e.g. "Login failed (E123)". */
fun String?.appendToErrorCode(userCode: String?): String =
    if (userCode.isNullOrBlank()) orEmpty() else "${orEmpty()} ($userCode)".trim()
