/*
 * Turns a rationale Bundle back into the dialog Arguments, reading each text by its fixed key.
 */
package arch.talent.permissions

import android.os.Bundle
import v3.arch.permissions.Arguments

/**
 * Reads dialog texts from a Bundle made by `toDefaultRationBundle`.
 */
object PermissionsDog {
    /**
     * A missing text key gives null, and a missing theme gives 0, which are the Bundle getString
     * and getInt defaults.
     */
    fun toArguments(bundle: Bundle): Arguments = Arguments(
        title = bundle.getString("key_title"),
        positive = bundle.getString("key_positive"),
        negative = bundle.getString("key_negative"),
        description = bundle.getString("key_rationale"),
        theme = bundle.getInt("key_theme")
    )
}
