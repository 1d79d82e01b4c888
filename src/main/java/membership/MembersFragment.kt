/*
 * Shows the account's members from the shared MembersViewModel and opens EditMemberFragment to add
 * or edit one. Each members update rebuilds the whole list, the count text and the add button's
 * enabled state. initBundlesScreen must run before the editor opens, so that the editor reads the
 * right editedMember (null for a new member).
 */
package membership

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import navigation.GdprNavigator
import nl.streamgroup.skylinkcz.R
import translation.Translator
import util.AnalyticsProvider
import viewmodel.ViewModelFactoryProvider

/** The account's members: a row each (a click edits it), "add member" while the limit allows, privacy. */
class MembersFragment : Fragment() {
    /**
     * Activity scope makes this the same view model that EditMemberFragment uses.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity(), ViewModelFactoryProvider()).get(MembersViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.members_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val translator = Translator(requireContext())
        val list = view.findViewById<LinearLayout>(R.id.members_list)!!
        val add = view.findViewById<Button>(R.id.members_add)!!
        val count = view.findViewById<TextView>(R.id.members_count)!!
        add.setOnClickListener {
            AnalyticsProvider.instance.trackAddMember()
            viewModel.initBundlesScreen(null)
            show(EditMemberFragment())
        }
        // Only an activity implementing GdprNavigator reacts; otherwise the click does nothing.
        view.findViewById<View>(R.id.members_privacy)!!.setOnClickListener { (activity as? GdprNavigator)?.showIconFragment() }
        // Observed with the view's lifecycle, so updates stop when the view is destroyed and a
        // recreated view receives the current list.
        viewModel.members.observe(viewLifecycleOwner) { members ->
            list.removeAllViews()
            for (member in members) {
                list.addView(TextView(requireContext()).apply {
                    text = member.name
                    // These padding values are raw pixels, not dp.
                    setPadding(32, 24, 32, 24)
                    setOnClickListener {
                        viewModel.initBundlesScreen(member)
                        show(EditMemberFragment())
                    }
                })
            }
            // The count text gets the list size and the limit, which is 0 while maxMembers has no
            // value; for example, 2 members with a limit of 5 give the arguments "2" and "5".
            count.text = translator.translateOrNull("sg.ui.members.count", listOf(members.size.toString(), (viewModel.maxMembers.value ?: 0).toString()))
            // Worked out from the same two values, so the button is disabled once the size reaches
            // the limit or while no limit is known.
            add.isEnabled = viewModel.canAddMember()
        }
    }

    private fun show(fragment: Fragment) {
        // Replaces this fragment in its own container and adds the change to the back stack, which
        // is the entry EditMemberFragment's close pops.
        parentFragmentManager.beginTransaction().replace(id, fragment).addToBackStack(null).commit()
    }

    companion object {
        fun add(fragmentManager: FragmentManager, containerId: Int) {
            // Adds no back-stack entry; EditMemberFragment also uses it as a fallback when there
            // is nothing to pop.
            fragmentManager.beginTransaction().replace(containerId, MembersFragment()).commit()
        }
    }
}
