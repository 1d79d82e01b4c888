/*
 * Lists the account's devices, one text row each. The row whose id equals currentSecret is marked
 * as this device and disabled. Any other row passes its device to the listener when tapped.
 */
package app.norvator.tv.norvator.logged_devices

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.model.logged_device.LoggedDevice
import nl.streamgroup.skylinkcz.R

/** The account's devices; tapping one (not this device) gives it to the listener to be replaced. */
class LoggedDevicesAdapter(
    private val devices: List<LoggedDevice>,
    private val listener: ResultListener<LoggedDevice>,
    private val currentSecret: String
) : RecyclerView.Adapter<LoggedDevicesAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun getItemCount() = devices.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val device = devices[position]
        // A device's id is compared with the secret handed in, not with its name.
        val isCurrent = device.id == currentSecret
        // this_device is formatted with the device's name.
        holder.text.text = if (isCurrent) holder.text.context.getString(R.string.this_device, device.name) else device.name
        holder.text.isEnabled = !isCurrent
        // Setting null removes a listener a recycled row may still hold from another device.
        holder.text.setOnClickListener(if (isCurrent) null else View.OnClickListener { listener.give(device) })
    }
}
