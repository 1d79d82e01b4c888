package app.norvator.tv.norvator.ds.models.feed

import app.norvator.tv.norvator.ds.models.owner.OwnerUtils
import app.norvator.tv.norvator.model.feed.Feed

object UFeed {
    /** A feed of adult content carries the same flag bit as an adult owner. */
    @JvmStatic
    fun isAdult(feed: Feed): Boolean = feed.flag and OwnerUtils.FLAG_ADULT != 0
}
