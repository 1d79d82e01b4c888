/*
 * Edits one member through the activity-scoped MembersViewModel it shares with MembersFragment.
 * editedMember, set before this screen opens, decides the mode: null means adding, and anything
 * else means renaming or deleting. Save trims the name and refuses an empty one; delete and save
 * both send their request and then close, which clears the edit state and goes back to the list.
 */
package membership

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import nl.streamgroup.skylinkcz.R
import viewmodel.ViewModelFactoryProvider

/** Adds a member, or renames (or removes) the one being edited; back to the list once saved. */
class EditMemberFragment : Fragment() {
    /**
     * Activity scope makes this the same instance on which MembersFragment set editedMember.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity(), ViewModelFactoryProvider()).get(MembersViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.members_edit_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val name = view.findViewById<EditText>(R.id.member_name)!!
        // Read once when the view is created; the listeners keep this value even after close
        // clears editedMember.
        val member = viewModel.editedMember
        name.setText(member?.name)
        val delete = view.findViewById<View>(R.id.member_delete)!!
        delete.visibility = if (member == null) View.GONE else View.VISIBLE
        delete.setOnClickListener {
            member?.let { viewModel.deleteMember(it.id) }
            close()
        }
        view.findViewById<View>(R.id.member_save)!!.setOnClickListener {
            val text = name.text.toString().trim()
            // A blank name (for example, "   " trims to empty) shows an error and sends nothing.
            if (text.isEmpty()) {
                name.error = getString(R.string.members_name_missing)
                return@setOnClickListener
            }
            if (member == null) viewModel.addMember(text) else viewModel.renameMember(member.id, text)
            close()
        }
    }

    private fun close() {
        viewModel.resetBundlesScreen(shouldReloadMembers = false)
        // Pops back to the list when the back stack has an entry; otherwise the list replaces this
        // fragment in the same container.
        if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack()
        else MembersFragment.add(parentFragmentManager, id)
    }
}
