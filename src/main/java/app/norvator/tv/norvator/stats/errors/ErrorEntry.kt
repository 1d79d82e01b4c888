package app.norvator.tv.norvator.stats.errors

/** One error to report: where (url), what (code, message), when. */
class ErrorEntry(val code: Int, val message: String?, val url: String?, val time: Long = System.currentTimeMillis())
