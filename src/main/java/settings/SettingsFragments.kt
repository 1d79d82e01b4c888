/*
 * Builds the GDPR consent screen in code. A fragment made by newInstance reads its icon code from
 * its arguments, then lays out the icon, a title, a container for the consent rows and a save
 * button. The rows are rebuilt from the activity's GdprViewModel each time its consents change,
 * and a switch writes back through setAccepted. The clicks cast the host activity to
 * GdprNavigator, so the host must implement it.
 */
package settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import configure.GdprViewModel
import navigation.GdprNavigator
import nl.streamgroup.skylinkcz.R
import tv.norvator.norvator_components.FontImageView
import viewmodel.ViewModelFactoryProvider

/** The settings screens' fragments. */
object SettingsFragments {

    /**
     * The GDPR settings' first screen: the source's icon over one row per consent, with its switch;
     * a row opens the consent's detail, "Save" closes the configuration.
     */
    class IconFragments : Fragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = inflater.context
            val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            root.addView(FontImageView(context).apply {
                id = R.id.gdpr_icon
                // requireArguments only works when the fragment was made by newInstance; a missing
                // icon is passed on as an empty code.
                drawFontIcon(requireArguments().getString(ICON).orEmpty(), color = ContextCompat.getColor(context, R.color.colorPrimary))
            })
            root.addView(TextView(context).apply { setText(R.string.gdpr_title) })
            val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; id = R.id.gdpr_consents }
            root.addView(rows)
            root.addView(Button(context).apply {
                id = R.id.gdpr_save
                setText(R.string.gdpr_save)
                setOnClickListener { (activity as GdprNavigator).close() }
            })
            // The view model is scoped to the activity, so every fragment of that activity shares
            // the same consents.
            val viewModel = ViewModelProvider(requireActivity(), ViewModelFactoryProvider()).get(GdprViewModel::class.java)
            viewModel.consents().observe(viewLifecycleOwner) { consents ->
                rows.removeAllViews()
                consents.forEach { consent ->
                    rows.addView(SettingsItemView(context).apply {
                        setTitle(consent.title)
                        setSwitchVisible(true)
                        setSwitchState(consent.accepted)
                        // The listener is attached after the stored state is set, so showing that
                        // state does not go through this listener.
                        setOnCheckedChangeListener { _, checked -> viewModel.setAccepted(consent.id, checked) }
                        setOnClickListener { (activity as GdprNavigator).showConsentDetail(consent.id) }
                    })
                }
            }
            return root
        }

        companion object {
            private const val ICON = "icon"

            /**
             * The icon is kept in the arguments so it survives when the fragment manager recreates
             * the fragment.
             */
            fun newInstance(icon: String): Fragment = IconFragments().apply { arguments = Bundle().apply { putString(ICON, icon) } }
        }
    }
}
