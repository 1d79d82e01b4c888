package d3

/** The player toolbar's actions, handled by the player screen. */
interface ControlItemsCallback {
    fun onBack()

    fun onPip()

    fun onFav()

    fun onBookmark()

    fun onCast()
}
