package app.norvator.tv.norvator.tv.grid

/** How a VOD grid shows its posters. */
enum class GridType {
    LANDSCAPE_GRID, PORTRAIT_GRID
}
