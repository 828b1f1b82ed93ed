/*
 * Inflates the module activity layout and holds its root, page-name and overlay views for the
 * binders.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import welbemex.kurogo.R

/**
 * The views of res/layout/module_activity.xml.
 */
class ModuleActivityBinding(val root: View, val pageName: TextView, val overlay: View) {

    companion object {
        fun inflate(inflater: LayoutInflater): ModuleActivityBinding {
            // With no parent given, the root's layout_ attributes are not applied.
            val root = inflater.inflate(R.layout.module_activity, null, false)
            // The non-null assertions fail at once if the layout lacks either id.
            return ModuleActivityBinding(root, root.findViewById(R.id.page_name)!!, root.findViewById(R.id.overlay)!!)
        }
    }

}
