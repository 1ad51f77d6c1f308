package v3.arch.permissions

import android.content.Context
import arch.talent.permissions.phoneType

internal object PhoneTypeSupportCheck : (Context, String, Int) -> Boolean {
    override fun invoke(context: Context, permission: String, flags: Int): Boolean {
        // These three phoneType values report unsupported; every other type passes.
        return when (phoneType) {
            2 -> false
            3 -> false
            6 -> false
            else -> true
        }
    }
}
