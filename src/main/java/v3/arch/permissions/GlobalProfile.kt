/*
 * Extension entry points that turn a Context, an Activity or either kind of Fragment into a
 * SessionBuilder, check grant state and edit the shared Runtime.defaultProfiles. Fragment calls go
 * through their host activity. The Context overload picks the ClientTarget by runtime type. The
 * block overloads run the caller's configuration on the builder before calling request. Permission
 * checks ask Runtime.client for a matching port before deciding. Rationale checks fall back to a
 * cached reflective PackageManager method when the context is not an Activity.
 */
package v3.arch.permissions

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.lang.reflect.Method

private var checkRationaleMethod: Method? = null

/**
 * Same as [Fragment.access]
 */
fun Fragment.access(permission: String): SessionBuilder? {
    return access(arrayOf(permission))
}

fun Fragment.access(permissions: Array<String>): SessionBuilder? {
    // A fragment with no host activity yields null, so no builder comes back before attach or
    // after detach.
    return activity?.let { it.access(permissions) }
}

/**
 * Create a SessionBuilder by your [Context].
 *
 * A [FragmentActivity] or an [Activity] is wrapped into its own [ClientTarget],
 * any other [Context] is handed to the [SessionBuilder] as it is.
 */
fun Context.access(permission: String): SessionBuilder {
    return access(arrayOf(permission))
}

fun Context.access(permissions: Array<String>): SessionBuilder {
    // FragmentActivity must be tested before Activity because it is a subclass; in the other order
    // every FragmentActivity would get an ActivityTarget.
    return when (this) {
        is FragmentActivity -> SessionBuilder(
            FragmentActivityTarget(this),
            permissions
        )
        is Activity -> SessionBuilder(
            ActivityTarget(this),
            permissions
        )
        else -> SessionBuilder(this, permissions)
    }
}

/**
 * Same as [Fragment.access]
 */
fun androidx.fragment.app.Fragment.access(permission: String): SessionBuilder? {
    return access(arrayOf(permission))
}

fun androidx.fragment.app.Fragment.access(permissions: Array<String>): SessionBuilder? {
    return activity?.let {
        it.access(permissions)
    }
}


/**
 * Same as [Fragment.access]
 */
fun Fragment.access(
    permission: String,
    block: SessionBuilder.() -> Unit
) {
    // When the fragment has no activity, neither the block nor request runs; otherwise the block
    // configures the builder before request sends it.
    access(permission)?.run {
        block()
        request()
    }
}

fun Fragment.access(
    permissions: Array<String>,
    block: SessionBuilder.() -> Unit
) {
    access(permissions)?.run {
        block()
        request()
    }
}

/**
 * Same as [Context.access]
 */
fun Context.access(
    permission: String,
    block: SessionBuilder.() -> Unit
) {
    // A Context always yields a builder, so the block and request always run here.
    val session = access(permission)
    session.block()
    session.request()
}

fun Context.access(
    permissions: Array<String>,
    block: SessionBuilder.() -> Unit
) {
    val session = access(permissions)
    session.block()
    session.request()
}

/**
 * Same as [Fragment.access]
 */
fun androidx.fragment.app.Fragment.access(
    permission: String,
    block: SessionBuilder.() -> Unit
) {
    access(permission)?.run {
        block()
        request()
    }
}

fun androidx.fragment.app.Fragment.access(
    permissions: Array<String>,
    block: SessionBuilder.() -> Unit
) {
    access(permissions)?.run {
        block()
        request()
    }
}

/**
 * Custom your global rational strategy
 *
 */
fun globalRationalStrategy(strategy: (Chain, calls: Int, rationales: Int) -> Boolean) {
    Runtime.defaultProfiles.setGlobalRationalStrategy(object : RationalUIStrategy {
        override fun shouldRational(
            chain: Chain,
            calls: Int,
            rationales: Int
        ): Boolean = strategy(chain, calls, rationales)
    })
}

fun globalRationalStrategy(strategy: RationalUIStrategy) {
    Runtime.defaultProfiles.setGlobalRationalStrategy(strategy)
}

/**
 * @see RationalUIStrategy
 */
fun Context.shouldRationale(permission: String): Boolean {
    // Only an Activity can use the platform helper; any other context asks the PackageManager by
    // reflection, which answers false on any failure.
    if (this is Activity) return ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
    return reflectionDetermineShouldRationale(this, permission)
}

fun Context.shouldRationale(permissions: Array<String>): Boolean {
    // Returns true at the first permission that needs a rationale and skips the rest; an empty
    // array gives false.
    permissions.forEach {
        if (shouldRationale(it)) return true
    }
    return false
}

fun Context.shouldRationale(permissions: List<String>): Boolean {
    permissions.forEach {
        if (shouldRationale(it)) return true
    }
    return false
}

/**
 * Same as [ContextCompat.checkSelfPermission]
 */
fun Context.checkPermission(permission: String): Boolean {
    // A call with one argument resolves to this overload, since Kotlin prefers a candidate that
    // uses no default values over the flag version below.
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Same as [checkPermissions] for a single [permission].
 */
fun Context.checkPermission(permission: String, flag: Int = 0): Boolean {
    return checkPermissions(arrayOf(permission), flag)
}

fun Context.checkPermission(permissions: Array<String>, flag: Int = 0): Boolean =
    checkPermissions(permissions, flag)

fun Context.checkPermissions(permissions: Array<String>, flag: Int = 0): Boolean {
    if (permissions.isEmpty()) return true
    // When Runtime.client says no access is needed for the matched port, the permissions are
    // treated as granted.
    if (!shouldAccessPermission(permissions, flag)) return true
    // flag bit 4: confirm each permission with ExecPermissionChecker
    if (flag and 4 != 0) {
        permissions.forEach {
            if (!ExecPermissionChecker.accessPermissionReal(this, it))
                return false
        }
        return true
    }
    // Access is still needed and no real check was asked for, so the result is not granted.
    return false
}

/**
 * Same as [checkPermissions] with flag 1.
 */
fun Context.checkFeaturePermission(permission: String): Boolean {
    // Flag 1 lacks the 4 bit, so this returns false whenever shouldAccessPermission reports that
    // access is needed.
    return checkPermissions(arrayOf(permission), flag = 1)
}

/**
 * Do configuration in [Runtime.defaultProfiles]
 *
 * @see DefaultProfiles
 */
fun makePorts(block: DefaultProfiles.() -> Unit) {
    // The block runs with the shared Runtime.defaultProfiles as its receiver and edits it in
    // place.
    Runtime.defaultProfiles.block()
}

fun permissionsProfile(block: () -> Unit) {
    // The caller's block runs first, then Runtime.client.ports is read and its value dropped.
    block()
    Runtime.client.ports
}

fun uiFactory(block: UIProfile.() -> Unit) {
    block(Runtime.defaultProfiles.uiFactory)
}

// Asks the PackageManager through reflection, for contexts that are not an Activity.
private fun reflectionDetermineShouldRationale(context: Context, permission: String): Boolean {
    // The lookup runs only while nothing is cached; a thrown error returns false and leaves the
    // cache empty, so the next call tries again.
    if (checkRationaleMethod == null) {
        try {
            checkRationaleMethod =
                PackageManager::class.java.getDeclaredMethod(
                    "shouldShowRequestPermissionRationale",
                    String::class.java
                )
                    ?: return false
        } catch (e: Throwable) {
            return false
        }
    }
    // Any error from the call, including a null result failing the Boolean cast, is caught and
    // ends in the false below.
    try {
        checkRationaleMethod!!.let {
            return it.invoke(context.packageManager, permission) as Boolean
        }
    } catch (e: Throwable) {

    }
    return false
}

fun Context.shouldAccessPermission(permissions: Array<String>, flag: Int = 0): Boolean {
    if (permissions.isEmpty()) return false
    // The port is chosen from this context, the permissions and the flag, and the same inputs then
    // go with it to the access decision.
    val port = Runtime.client.forMatchPort(this, permissions, flag)
    return Runtime.client.shouldAccessPermission(this, port, permissions, flag)
}

/**
 * Returns false when this is an [Activity] that is finishing or destroyed.
 */
fun Context.isValid(): Boolean {
    if (this is Activity) {
        if (this.isFinishing) {
            return false
        }
        return !this.isDestroyed
    }
    return true
}

/**
 * Same as [kotlin.collections.groupBy]
 */
inline fun <T, K> List<T>.groupWithIndex(keySelector: (Int, T) -> K): Map<K, List<T>> {
    // LinkedHashMap keeps keys in first-seen order and each group keeps index order; for [a, b, c]
    // with key i % 2 the result is {0=[a, c], 1=[b]}.
    return groupWithIndexTo(LinkedHashMap<K, MutableList<T>>(), keySelector)
}

inline fun <T, K, M: MutableMap<in K, MutableList<T>>> List<T>.groupWithIndexTo(
    destination: M,
    keySelector: (Int, T) -> K
): M {
    // On an empty list 0..lastIndex is 0..-1, so the loop runs zero times and the destination
    // comes back unchanged.
    for (i in 0..lastIndex) {
        val element = get(i)
        val key = keySelector(i, element)
        val list = destination.getOrPut(key) { ArrayList<T>() }
        list.add(element)
    }
    return destination
}

inline fun <T, K> Array<T>.groupWithIndex(keySelector: (Int, T) -> K): Map<K, List<T>> {
    return groupWithIndexTo(LinkedHashMap<K, MutableList<T>>(), keySelector)
}

inline fun <T, K, M: MutableMap<in K, MutableList<T>>> Array<T>.groupWithIndexTo(
    destination: M,
    keySelector: (Int, T) -> K
): M {
    for (i in 0..lastIndex) {
        val element = get(i)
        val key = keySelector(i, element)
        val list = destination.getOrPut(key) { ArrayList<T>() }
        list.add(element)
    }
    return destination
}

/**
 * Elements whose predicate is true go to first, the rest to second, both in index order; for [x,
 * y, z] with i > 0 the pair is ([y, z], [x]).
 */
inline fun <T> Array<T>.partitionWithIndex(predicate: (Int, T) -> Boolean): Pair<List<T>, List<T>> {
    val first = ArrayList<T>()
    val second = ArrayList<T>()
    for (i in 0..this.lastIndex) {
        val element = this[i]
        if (predicate(i, element)) {
            first.add(element)
        } else {
            second.add(element)
        }
    }
    return Pair(first, second)
}
