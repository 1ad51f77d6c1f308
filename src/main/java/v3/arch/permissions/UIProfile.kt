/*
 * Supplies the dialogs for the rationale and permanently-denied steps of a permission request.
 * Each UIFactory callback runs the panel the caller installed, if there is one. Otherwise it runs
 * a lazily built default that takes the title, message, button labels and theme from the chain's
 * arguments, falling back to library or system strings. Both defaults end in showDialog, whose
 * buttons hand the same chain back to the responder.
 */
package v3.arch.permissions

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import arch.talent.permissions.R
import arch.talent.permissions.proto.PermissionUIFactory

class UIProfile : UIFactory {
    /**
     * Built on the first rationale request. With null rationaleArgs it shows the library's
     * rationale title and message, system OK and Cancel labels, and theme 0.
     */
    private val defaultRationalPanel: (Activity, UIResponder, Chain)->Unit by lazy {
        { activity, responder, chain ->
            val args = chain.rationaleArgs
            showDialog(
                activity,
                args?.title ?: activity.getString(R.string.title_rationale),
                args?.description ?: activity.getString(R.string.rationale_ask),
                args?.positive ?: activity.getString(android.R.string.ok),
                args?.negative ?: activity.getString(android.R.string.cancel),
                args?.theme ?: 0,
                responder,
                chain
            )
        }
    }
    /**
     * Set by rationalePanel or uiFactory; while it is null, onRationale uses the default panel.
     */
    private var rationalePanel: ((Activity, UIResponder, Chain)->Unit)? = null

    private val defaultPermanentlyDeniedPanel: (Activity, UIResponder, Chain)->Unit by lazy {
        { activity, responder, chain ->
            val args = chain.permanentlyDeniedArgs
            showDialog(
                activity,
                args?.title ?: activity.getString(R.string.title_settings_dialog),
                args?.description ?: activity.getString(R.string.rationale_ask_again),
                args?.positive ?: activity.getString(android.R.string.ok),
                args?.negative ?: activity.getString(android.R.string.cancel),
                args?.theme ?: 0,
                responder,
                chain
            )
        }
    }
    private var permanentlyDeniedPanel: ((Activity, UIResponder, Chain)->Unit)? = null

    /**
     * A custom panel wins; the lazy default is only created when no panel is installed.
     */
    override fun onPermanentlyDenied(activity: Activity, responder: UIResponder, chain: Chain) {
        (permanentlyDeniedPanel ?: defaultPermanentlyDeniedPanel).invoke(activity, responder, chain)
    }

    override fun onRationale(activity: Activity, responder: UIResponder, chain: Chain) {
        (rationalePanel ?: defaultRationalPanel).invoke(activity, responder, chain)
    }

    fun permanentlyDeniedPanel(block: (Activity, UIResponder, Chain)->Unit) {
        permanentlyDeniedPanel = block
    }

    fun rationalePanel(block: (Activity, UIResponder, Chain)->Unit) {
        rationalePanel = block
    }

    @Deprecated("kotlin first")
    fun uiFactory(factory: PermissionUIFactory) {
        // Bound references route both steps to the factory's methods, overwriting any panels
        // installed earlier through the Kotlin setters.
        rationalePanel = factory::createShowRationPanel
        permanentlyDeniedPanel = factory::createShowSettingsGuidePanel
    }

    /**
     * The dialog is non-cancelable, so back presses and outside touches do not close it without a
     * button reaching the responder.
     */
    private fun showDialog(
        activity: Activity,
        title: String,
        rationale: String,
        // ok button.
        positive: String,
        // cancel button.
        negative: String,
        // theme
        theme: Int,
        responder: UIResponder,
        chain: Chain
    ) {
        // Uses the AppCompat builder for a FragmentActivity and the framework builder otherwise.
        // Only a positive theme is passed on; 0, the default when args are missing, or a negative
        // value keeps the builder's default theme.
        if (activity is FragmentActivity) {
            (if (theme > 0) AlertDialog.Builder(activity, theme) else AlertDialog.Builder(activity))
                .setTitle(title)
                .setPositiveButton(positive) { _, _ ->
                    responder.responsePositive(chain)
                }
                .setNegativeButton(negative) { _, _ ->
                    responder.responseNegative(chain)
                }
                .setCancelable(false)
                .setMessage(rationale)
                .create().show()
        } else {
            (if (theme > 0) android.app.AlertDialog.Builder(activity, theme) else android.app.AlertDialog.Builder(activity))
                .setTitle(title)
                .setPositiveButton(positive) { _, _ ->
                    responder.responsePositive(chain)
                }
                .setNegativeButton(negative) { _, _ ->
                    responder.responseNegative(chain)
                }
                .setCancelable(false)
                .setMessage(rationale)
                .create().show()
        }
    }
}
