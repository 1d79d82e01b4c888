package app.norvator.tv.norvator.model.player

import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** What the player toolbar shows: the asset that plays (and its episode), its bookmark and favourite state. */
data class PlayerDataModel(val asset: ShortAsset, val episode: ShortAsset?, val hasBookmark: Boolean, val isFav: Boolean)
