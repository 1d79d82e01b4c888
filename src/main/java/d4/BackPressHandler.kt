package d4

/** A fragment that handles the back key itself (true: handled). */
interface BackPressHandler {
    fun handleBackPress(): Boolean
}
