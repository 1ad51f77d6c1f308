/*
 * Holds the global permission setup: a list of PermissionPort instances, a rationale strategy and
 * a UIProfile. The constructor registers the built-in ports in a fixed order, adding
 * FileManagerPortImpl only on Android R and later. newPort and newFeaturePort check a configured
 * port with buildPort and then append it after the built-in ones. setPort finds a port by name and
 * applies a configuration block to it only when it is a PermissionPortImpl.
 */
package v3.arch.permissions

import android.os.Build

class DefaultProfiles {
    internal var rationaleUIStrategy: RationalUIStrategy = DefaultRationalStrategy
    internal val ports = ArrayList<PermissionPort>()

    init {
        ports.add(FloatWindowPortImp())
        ports.add(WriteSettingsPortImpl())
        ports.add(NotificationPolicyPortImp())
        ports.add(NotificationListenPortImp())
        ports.add(LocationPortImp())
        ports.add(UsagePortImpl())
        ports.add(BatteryIgnoreOptimization())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ports.add(FileManagerPortImpl())
        }
        ports.add(AutoStartUpPortImpl())
        ports.add(BackgroundStartUpPortImpl())
        ports.add(AssociationStartUpPortImpl())
        ports.add(BelowLPortImpl())
        ports.add(BelowMPortImpl())
        ports.add(AtLeastMPortImpl())
    }

    val uiFactory = UIProfile()

    private fun buildPort(port: PermissionPortImpl) {
        // A port with a matcher must also have a checker, or an IllegalArgumentException is
        // thrown, while a missing scheduler is filled in with the default one. Ports without a
        // matcher are not changed.
        if (port.isMatcherConfig) {
            if (!port.isCheckerConfig) {
                throw IllegalArgumentException("If you configure the PermissionPort, it means use you want use change the behavior of at least one of Checker or Scheduler through the matcher, so please configure Checker at least.")
            }
            if (!port.isSchedulerConfig) {
                port.defaultScheduler()
            }
        }
    }

    fun newFeaturePort(block: FeaturePermissionPortImpl.() -> Unit) {
        FeaturePermissionPortImpl().also(block).also {
            buildPort(it)
            ports.add(it)
        }
    }

    fun newPort(block: PermissionPortImpl.() -> Unit) {
        PermissionPortImpl().also(block).also {
            buildPort(it)
            ports.add(it)
        }
    }

    fun newPort(port: PermissionPortImpl) {
        port.also {
            buildPort(it)
            ports.add(it)
        }
    }

    fun set.port(name: String): PermissionPort = ports.find { it.name == name }
        ?: throw UnsupportedOperationException("PermissionPort for name($name) not found")

    fun setGlobalRationalStrategy(strategy: RationalUIStrategy) {
        this.rationaleUIStrategy = strategy
    }

    fun setPort(name: String, block: PermissionPortImpl.() -> Unit) {
        set.port(name).use(block)
    }

    fun PermissionPort.use(block: PermissionPortImpl.() -> Unit) {
        // Ports of any other PermissionPort type are left unchanged and no error is raised.
        if (this is PermissionPortImpl) {
            this.block()
        }
    }
}
