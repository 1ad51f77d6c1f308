/*
 * Picks the PermissionPort that handles a request by asking registered ports in descending
 * priority, falling back to a built-in default. It then uses that port to decide whether any
 * permission still needs requesting. The deprecated entry points wrap the host in a target chosen
 * by its type and return a SessionCompat. Showing a rationale runs the chain's own callback first
 * and the configured UI factory's callback second.
 */
package arch.talent.permissions

import android.app.Activity
import android.app.Fragment
import android.content.Context
import androidx.fragment.app.FragmentActivity
import v3.arch.permissions.ActivityTarget
import v3.arch.permissions.Chain
import v3.arch.permissions.ContextTarget
import v3.arch.permissions.DefaultPortImpl
import v3.arch.permissions.FragmentActivityTarget
import v3.arch.permissions.PermissionPort
import v3.arch.permissions.Runtime
import v3.arch.permissions.UIResponder
import v3.arch.permissions.shouldAccessPermission

/**
 * PermissionClient 是权限请求的入口，可通过后续方法获取对应的 ClientTarget 执行请求动作
 *
 */
class PermissionClient {
    /**
     * 已注册的端口，按降序排列
     */
    internal val ports: List<PermissionPort> get() {
        // custom ports first
        val customPorts = Runtime.defaultProfiles.ports

        // 确保在集合中的顺序是降序的: a sorted copy, read on each request, so that ports made or
        // changed later through makePorts are used
        return customPorts.sortedByDescending { it.priority }
    }

    /**
     * Shared by every lookup on this client and returned when no registered port matches, so
     * forMatchPort never yields null.
     */
    private val defaultPort: PermissionPort = DefaultPortImpl()

    /**
     * The first port whose match returns true wins. Because ports are sorted by descending
     * priority with a stable sort, equal priorities keep registration order; ports at priorities 5
     * and 1 that both match resolve to the priority-5 port.
     */
    internal fun forMatchPort(
        context: Context,
        permissions: Array<String>,
        flag: Int = 0
    ): PermissionPort {
        for (port in ports) {
            if (port.match(context, permissions, flag)) return port
        }
        return defaultPort
    }

    /**
     * 获取一个授权会话
     *
     * @param fragment support 授权请求所在的宿主 Activity Fragment 实例
     *
     * @return 授权链，用以接下来的处理
     */
    @Deprecated("old", ReplaceWith("fragment#access(String)"))
    fun newChain(fragment: androidx.fragment.app.Fragment): SessionCompat? {
        // A fragment that is not attached has no activity, in which case no session is created and
        // null is returned.
        val activity = fragment.activity
        return if (activity != null) {
            SessionCompat(FragmentActivityTarget(activity))
        } else {
            null
        }
    }

    /**
     * 获取一个授权会话
     *
     * @param fragment origin 授权请求所在的宿主 Activity Fragment 实例
     *
     * @return 授权链，用以接下来的处理
     */
    @Deprecated("old", ReplaceWith("fragment#access(String)"))
    fun newChain(fragment: Fragment): SessionCompat? {
        val activity = fragment.activity
        return if (activity != null) SessionCompat(ActivityTarget(activity)) else null
    }

    /**
     * 获取一个授权会话
     *
     * @param context 授权请求所在的宿主 context 实例
     *
     * @return 授权链，用以接下来的处理
     */
    @Deprecated("old", ReplaceWith("Context#access(String)"))
    fun newChain(context: Context): SessionCompat {
        // FragmentActivity is itself an Activity, so its branch must come first; swapping the
        // branches would give such hosts an ActivityTarget.
        return when (context) {
            is androidx.fragment.app.FragmentActivity -> {
                SessionCompat(FragmentActivityTarget(context))
            }
            is Activity -> {
                SessionCompat(ActivityTarget(context))
            }
            else -> {
                SessionCompat(ContextTarget(context))
            }
        }
    }

    @Deprecated(
        "Old",
        ReplaceWith("context.shouldAccessPermission(permissions)", "v3.arch.permissions.shouldAccessPermission")
    )
    fun shouldRequestPermission(context: Context, vararg permissions: String): Boolean {
        return context.shouldAccessPermission(arrayOf(*permissions))
    }

    /**
     * Returns true on the first permission the port rejects and skips the rest; an empty array
     * returns false, meaning there is nothing to request.
     */
    internal fun shouldAccessPermission(
        context: Context,
        matchPort: PermissionPort,
        permissions: Array<out String>,
        flag: Int = 0
    ): Boolean {

        // 任一权限未通过检查即需要请求
        for (permission in permissions) {
            if (!matchPort.check(context, permission, flag)) {
                return true
            }
        }

        return false
    }

    /**
     * 展示权限说明界面
     *
     * @param chain 当前的授权链
     */
    internal fun showRationalPage(activity: Activity, responder: UIResponder, chain: Chain) {
        // 内部回调
        chain.rationale()
        // 外部回调
        Runtime.defaultProfiles.uiFactory.onRationale(activity, responder, chain)
    }


}
