package app.norvator.tv.norvator.model.owner

/** The kind of VOD offer an owner belongs to (one VOD page each); Antena's posters are landscape. */
enum class OwnersType(val useLandscapePoster: Boolean) {
    TVOD(false), SVOD(false), ANTENA(true), VOYO(false)
}
