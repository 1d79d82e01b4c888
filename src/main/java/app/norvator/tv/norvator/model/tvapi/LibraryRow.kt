package app.norvator.tv.norvator.model.tvapi

data class LibraryRow(
        /**
         * Unique id of the row which can be used to distinguish rows.
         */
        val key: String?,

        /**
         * Title which can be displayed in the header of the row.
         */
        val title: String?,

        /**
         * Title which can be displayed somewhere else in the row (e.g. hover on a poster).
         */
        val label: String?,

        val collection: LibraryCollection?,

        val children: List<LibraryRow>?
)
