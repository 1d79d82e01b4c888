package app.norvator.tv.norvator.ds.tracking

/** A screen that reports its page name to the statistics. */
interface PageTrackable {
    fun getPageName(): String?
}
