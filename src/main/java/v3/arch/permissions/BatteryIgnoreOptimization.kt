package v3.arch.permissions

/**
 * REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, granted in the system's prompt for this app.
 */
internal class BatteryIgnoreOptimization : FeaturePermissionPortImpl() {
    init {
        matcher(BatteryIgnoreOptimizationMatcher)
        checker(BatteryIgnoreOptimizationChecker)
        scheduler(BatteryIgnoreOptimizationScheduler)
    }
}
