package livetv

/** How the live-TV pages are used: by touch (pages swiped), or by a remote's focus (tabs only). */
enum class AdapterType { TOUCH, FOCUS }

fun AdapterType.isUserInputEnabled(): Boolean = this == AdapterType.TOUCH
