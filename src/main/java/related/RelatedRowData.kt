package related

/** The items of a related row (key -> shown text, in order) and the key of the selected one. */
interface RelatedRowData {
    fun selectedKey(): String?
    fun items(): Map<String, String>
}
