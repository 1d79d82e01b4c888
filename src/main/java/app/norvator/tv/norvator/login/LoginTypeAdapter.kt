package app.norvator.tv.norvator.login

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The login type chooser's rows: each type's title (the router is the caller's: it opens the chosen type). */
class LoginTypeAdapter(
    context: Context,
    resource: Int,
    loginTypes: List<LoginType>,
    router: LoginTypeRouter
) : ArrayAdapter<LoginType>(context, resource, loginTypes) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        view.setText(getItem(position)!!.title)
        return view
    }
}
