/*
 * Configurable permission port: a matcher decides whether the port takes a request, a checker
 * reports whether a permission is held, and an applicator carries out the request. The DSL setters
 * fill these slots after construction. The applicator's kind decides the flow: a PendingApplicator
 * starts the request and leaves the result for later, while a ResultApplicator returns a
 * PortResult at once. Before scheduling, mark merges the caller's flags with the port's own tags
 * and any marker bits.
 */
package v3.arch.permissions

import android.content.Context

/**
 * Contract for supporting which Permission Port and how to manage it.
 *
 * ----
 * 权限能力接口原型定义，通过这个接口，我们可以标识出该权限能力的名字，优先级，匹配器、检查器以及是否需要调度，
 * 以及如何调度
 */
open class PermissionPortImpl(
    private var _name: String? = null,
    private var _priority: Int = 0,
    private var matcher: MatcherFunction? = null,
    private var checker: CheckerFunction? = null,
    private var applicator: Applicator? = null
) : PermissionPort {


    override fun check(context: Context, permission: String, flag: Int): Boolean {
        // A checker must be configured first; the non-null assertion throws otherwise.
        return checker!!.invoke(context, permission, flag)
    }

    fun checker(block: @PermissionDsl CheckerFunction) {
        checker = block
    }

    override val name: String
        get() = _name ?: this::class.java.simpleName

    /**
     * Permission port's priority.
     */
    override val priority: Int
        get() = _priority

    val isCheckerConfig: Boolean
        get() = checker != null

    val isMatcherConfig: Boolean
        get() = matcher != null

    override val isPendingApplicator: Boolean
        get() = applicator is PendingApplicator

    val isSchedulerConfig: Boolean
        get() = applicator != null

    private var marker: MarkerFunction? = null

    /**
     * Marker some results to request when match permission port.
     */
    override fun mark(
        t: ClientTarget,
        permissions: Array<String>,
        flag: Int,
    ): Int {
        // Bits combine by OR: with flag 0b01 and tags() 0b10, newTags is 0b11; a marker returning
        // 0b100 gives 0b111, and with no marker the result stays 0b11.
        val newTags = flag or tags()
        return newTags or (marker?.invoke(t, permissions, newTags) ?: 0)
    }

    fun marker(block: @PermissionDsl MarkerFunction) {
        marker = block
    }

    /**
     * Support custom logic to determine which requests to support.
     */
    override fun match(context: Context, permissions: Array<String>, flag: Int): Boolean {
        // A port without a matcher never matches any request.
        return matcher?.invoke(
            context,
            permissions,
            flag
        ) ?: false
    }

    fun matcher(block: @PermissionDsl MatcherFunction) {
        matcher = block
    }

    fun set.name(name: String): set {
        _name = name
        return set
    }

    fun set.priority(priority: Int): set {
        _priority = priority
        return set
    }

    /**
     * scheduler to convert to [CallResult]
     */
    override fun schedule(
        t: HolderTarget,
        permissions: Array<String>,
        flag: Int,
        code: Int,
    ): CallResult {
        // Scheduling without an applicator throws IllegalArgumentException naming this port.
        val applicator = requireNotNull(this.applicator) {
            "scheduler for ${this::class.java.simpleName}($name)'s scheduler is null"
        }
        return when (applicator) {
            is PendingApplicator -> {
                applicator.apply(t, permissions, flag, code)
            }
            is ResultApplicator -> {
                applicator.apply(
                    t,
                    permissions,
                    flag
                )
            }
        }
    }

    /**
     * A three-argument block returns its PortResult synchronously, so it becomes a
     * ResultApplicator.
     */
    fun scheduler(block: @PermissionDsl (holder: HolderTarget, request: Array<String>, tags: Int) -> PortResult) {
        applicator = ResultApplicator(block)
    }

    /**
     * A four-argument block takes a request code and returns nothing, so it becomes a
     * PendingApplicator whose result arrives later.
     */
    fun scheduler(block: @PermissionDsl (holder: HolderTarget, request: Array<String>, tags: Int, requestCode: Int) -> Unit) {
        applicator = PendingApplicator(block)
    }

    @PermissionDsl
    fun setName(name: String) {
        this._name = name
    }

    @PermissionDsl
    fun setPriority(priority: Int) {
        this._priority = priority
    }

    /**
     * Subclasses override this to add fixed bits that mark ORs into every request's flags.
     */
    internal open fun tags(): Int {
        return 0
    }

    internal fun defaultScheduler() {
        applicator = SDefaultScheduler
    }

}
