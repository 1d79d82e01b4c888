package app.norvator.tv.norvator.tv.poster

/** The shape of a grid's posters. */
enum class PosterType {
    PORTRAIT, LANDSCAPE
}
