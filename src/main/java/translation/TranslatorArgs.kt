package translation

/** The text of [key] with its %s/%d placeholders filled with [args]. */
fun Translator.translate(key: String, vararg args: Any?): String = String.format(translate(key), *args)

/** The text of [key] with its placeholders filled with [args]. */
fun Translator.translateWithArgs(key: String, vararg args: Any?): String = translate(key, *args)

/** The text of [key], else (no text for it) what [fallback] gives. */
fun Translator.translateWithFallback(key: String?, fallback: () -> String): String =
    key?.let { translate(it) }?.takeIf { it != key } ?: fallback()
