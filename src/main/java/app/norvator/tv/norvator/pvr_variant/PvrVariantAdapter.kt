/*
 * Rows come from a snapshot of presenter.variants(), taken at construction and again in
 * refreshItems, which rebinds every row. The check mark is read from the presenter at bind time,
 * so a new choice shows only after a rebind.
 */
package app.norvator.tv.norvator.pvr_variant

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import nl.streamgroup.skylinkcz.R

/** One checkable row per recorder variant; the presenter's current variant is checked, a click selects it. */
class PvrVariantAdapter(private val presenter: PvrVariantContract.PvrVariantPresenter) :
    RecyclerView.Adapter<PvrVariantAdapter.Holder>() {

    private var items = presenter.variants()

    class Holder(val text: CheckedTextView) : RecyclerView.ViewHolder(text)

    fun refreshItems() {
        items = presenter.variants()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.pvr_variant_item, parent, false) as CheckedTextView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val variant = items[position]
        holder.text.setText(variant.label)
        holder.text.isChecked = variant == presenter.getPvrVariant()
        // A click only forwards the variant to the presenter; the adapter changes no state of its
        // own.
        holder.text.setOnClickListener { presenter.selectPvrVariant(variant) }
    }

    override fun getItemCount() = items.size
}
