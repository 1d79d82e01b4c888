package app.norvator.tv.norvator.login

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The login type chooser's rows: each type's title; types without a screen are disabled. */
class LoginTypeAdapter(
    context: Context,
    resource: Int,
    loginTypes: List<LoginType>,
    private val router: LoginTypeRouter
) : ArrayAdapter<LoginType>(context, resource, loginTypes) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        view.setText(getItem(position)!!.title)
        return view
    }

    override fun isEnabled(position: Int): Boolean =
        runCatching { router.classFor(getItem(position)!!) }.isSuccess
}
