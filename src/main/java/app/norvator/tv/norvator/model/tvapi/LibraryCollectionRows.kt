package app.norvator.tv.norvator.model.tvapi

import livetvtabs.LiveTvTab

/** The live-TV component's collections (one per tab) and their image type; [error] when they could not be loaded. */
class LibraryCollectionRows(val collections: List<LiveTvTab>, val imageType: AdapterImageType?, val error: Throwable? = null)
