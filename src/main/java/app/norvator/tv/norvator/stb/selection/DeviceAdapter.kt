/*
 * Displays a fixed list of DeviceItems. A row whose device type is "label" is bold, unchecked and
 * not clickable. Any other row is checked when its item says so, and a tap hands its device to the
 * presenter.
 */
package app.norvator.tv.norvator.stb.selection

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.stb.selection.StbSelectionContract.DeviceItem

/** Label rows as headings; device rows checkable, a tap selects the device. */
class DeviceAdapter(
    private val items: List<DeviceItem>,
    private val presenter: StbSelectionContract.StbSelectionPresenter
) : RecyclerView.Adapter<DeviceAdapter.Holder>() {

    class Holder(val text: CheckedTextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView
    )

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Headings travel in the same list as devices and are told apart only by this type string.
        val isLabel = item.device.type == "label"
        holder.text.text = item.device.name
        holder.text.isChecked = item.isSelected && !isLabel
        holder.text.setTypeface(null, if (isLabel) Typeface.BOLD else Typeface.NORMAL)
        // Listener, typeface and check state are all set on every bind, because holders are reused
        // between label and device rows.
        holder.text.setOnClickListener(if (isLabel) null else { _ -> presenter.select(item.device) })
    }
}
