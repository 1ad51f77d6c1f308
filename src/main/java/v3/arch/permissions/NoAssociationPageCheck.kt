package v3.arch.permissions

import android.content.Context
import arch.talent.permissions.PHONE_TYPE_HUA_WEI
import arch.talent.permissions.PHONE_TYPE_OPPO
import arch.talent.permissions.PHONE_TYPE_VIVO
import arch.talent.permissions.phoneType

internal object NoAssociationPageCheck : (Context, String, Int) -> Boolean {
    override fun invoke(context: Context, permission: String, flags: Int): Boolean {
        // These three phoneType values have the page and report not granted; every other type
        // passes.
        return when (phoneType) {
            PHONE_TYPE_HUA_WEI -> false
            PHONE_TYPE_OPPO -> false
            PHONE_TYPE_VIVO -> false
            else -> true
        }
    }
}
