/*
 * Bundles the member list with the selected id, the member limit and display texts into one
 * immutable value.
 */
package app.norvator.tv.norvator.model.members

import app.norvator.tv.norvator.model.tvapi.Member

/**
 * As a data class, equality compares all seven properties, texts included.
 */
data class MemberAdapterModel(
        val members: List<Member>,
        val selectedMemberId: String,
        val defaultMemberName: String,
        val maxMemberCount: Int,
        val editMemberText: String,
        val addMemberText: String,
        val whoIsWatchingText: String
)
