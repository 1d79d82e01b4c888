/*
 * Builds a layout in code: a settings row with a switch sits above an expandable description, for
 * the consent whose id came through newInstance. It uses the activity-scoped GdprViewModel, so a
 * toggle here becomes a pending change that the configuration saves when closed. The views are
 * refilled from the shared list on every emission.
 */
package consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.tvapi.details.view.ShowMoreTextView
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import configure.GdprViewModel
import nl.streamgroup.skylinkcz.R
import viewmodel.ViewModelFactoryProvider

/** One consent: its title, its description (collapsed with "more") and the switch to give or withdraw it. */
class ConsentDetailFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // Scoped to the activity, not the fragment, so consent screens of the same activity share
        // the loaded consents and the pending changes.
        val viewModel = ViewModelProvider(requireActivity(), ViewModelFactoryProvider()).get(GdprViewModel::class.java)
        // A missing argument becomes an empty id, which matches no consent, so the views are never
        // filled.
        val consentId = requireArguments().getString(CONSENT_ID).orEmpty()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val row = SettingsItemView(context).apply { id = R.id.gdpr_consent_switch; setSwitchVisible(true); setChevronVisible(false) }
        val description = ShowMoreTextView(context, null).apply {
            id = R.id.description
            expandButtonText = getString(R.string.show_more)
        }
        root.addView(row)
        root.addView(description)
        // Observing also triggers the first load. Every emission, including those caused by this
        // switch, rebinds the title, the switch state, the listener and the description.
        viewModel.consents().observe(viewLifecycleOwner) {
            // Before the list arrives, or for an unknown id, the views stay empty.
            val consent = viewModel.consent(consentId) ?: return@observe
            row.setTitle(consent.title)
            row.setSwitchState(consent.accepted)
            // setAccepted drops a value equal to the stored one, so only a real toggle is
            // recorded.
            row.setOnCheckedChangeListener { _, checked -> viewModel.setAccepted(consentId, checked) }
            description.text = consent.description
        }
        return root
    }

    companion object {
        private const val CONSENT_ID = "consentId"

        /**
         * The id travels in the arguments bundle, so a recreated fragment finds it again.
         */
        fun newInstance(consentId: String): Fragment =
            ConsentDetailFragment().apply { arguments = Bundle().apply { putString(CONSENT_ID, consentId) } }
    }
}
