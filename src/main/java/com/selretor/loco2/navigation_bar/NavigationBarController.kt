/*
 * Inflates the navigation bar layout and lets a page set a title and turn on optional back, close
 * and help buttons. Setting the title picks between a text title and an image title: the exact
 * string TITLE_LOCO2 shows the image and hides the text. Each add* method makes its button visible
 * and attaches the click action. toggleBackButton only changes visibility, so a back button shown
 * this way has an action only if addBackButton ran before.
 */
package com.selretor.loco2.navigation_bar

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.selretor.loco2.R
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.pages.HelpPage
import com.selretor.loco2.util.FontHelper
import com.selretor.loco2.util.ViewController

class NavigationBarController(
    private val globals: Globals,
    private val activity: MainActivity
): ViewController {
    companion object {
        const val TITLE_LOCO2 = "Loco2"
    }

    override val view: View
    private val titleImageView: View
    private val titleTextView: TextView
    private val backButton: ImageButton
    private val closeButton: ImageButton
    private val helpButton: Button

    init {
        // Inflated with no parent, so whoever shows the bar has to attach view to a container.
        view = activity.layoutInflater.inflate(R.layout.navigation_bar, null)

        titleImageView = view.findViewById(R.id.title_image_view)
        titleTextView = view.findViewById<TextView>(R.id.title_text_view).also {
            it.typeface = FontHelper.getTypeface(
                activity,
                FontHelper.GEORAMA_SEMI_BOLD
            )
        }
        backButton = view.findViewById(R.id.back_button)
        closeButton = view.findViewById(R.id.close_button)
        helpButton = view.findViewById<Button>(R.id.help_button).also {
            it.typeface = FontHelper.getTypeface(
                activity,
                FontHelper.INTER_REGULAR
            )
        }

        // Runs with whatever text the layout starts with, so the title views are consistent before
        // any title is set.
        toggleTitleViews()
    }

    var title: CharSequence
        set(title) {
            titleTextView.text = title
            toggleTitleViews()
        }
        get() {
            return titleTextView.text
        }

    private fun toggleTitleViews() {
        // Example: "Loco2" hides the text and shows the image; any other value, including an empty
        // string, shows the text view.
        val shouldShowImageTitle = title == TITLE_LOCO2
        titleTextView.visibility = if (shouldShowImageTitle) View.GONE else View.VISIBLE
        titleImageView.visibility = if (shouldShowImageTitle) View.VISIBLE else View.GONE
    }

    /**
     * Keeps any listener set by addBackButton, so hiding and showing again restores the same
     * action.
     */
    fun toggleBackButton(enabled: Boolean) {
        backButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * A second call replaces the earlier listener, because a view holds one click listener.
     */
    fun addBackButton(callback: () -> Unit) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            callback()
        }
    }

    fun addCloseButton(callback: () -> Unit) {
        closeButton.visibility = View.VISIBLE
        closeButton.setOnClickListener {
            callback()
        }
    }

    fun addHelpButton() {
        helpButton.visibility = View.VISIBLE
        helpButton.setOnClickListener {
            // Each click builds a fresh HelpPage and asks the current navigation manager, if there
            // is one, to show it.
            globals.currentNavigationManager?.requestPage(HelpPage(globals, activity))
        }
    }
}
