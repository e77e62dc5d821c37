/*
 * Drives MainActivity through Robolectric's full launch lifecycle, then walks the views under the
 * drawer layout's first child depth-first, printing each visible one indented two spaces per level
 * with its class, resource entry name and text.
 */
package com.torbenia.bagga.alarm

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The README's example: starts MainActivity as Android launches it and prints its screen. */
@RunWith(RobolectricTestRunner::class)
class ShowMainScreen {

    private fun print(view: View, depth: Int) {
        // Returning here also skips every child of a hidden or gone view.
        if (view.visibility != View.VISIBLE) return
        val name = if (view.id == View.NO_ID) "" else " #" + view.resources.getResourceEntryName(view.id)
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + name + text)
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), depth + 1) }
    }

    @Test
    fun show() {
        // setup() runs create, start and resume and makes the window visible, so the layout is
        // attached before the lookup.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        print(activity.findViewById<DrawerLayout>(R.id.drawer_layout).getChildAt(0), 0)
    }
}
