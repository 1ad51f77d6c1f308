/*
 * Bundles one permission request's port, client target, chain and optional nullable callbacks for
 * granted, denied, finish and rationale outcomes.
 */
package v3.arch.permissions

/**
 * Only sessionPort is mutable, and only within the module. Generated equals and copy include every
 * callback, so two sessions built with different lambda instances compare unequal.
 */
data class Session(
    internal var sessionPort: PermissionPort,
    val target: ClientTarget,
    val chain: Chain,
    val grantedCall: Function3<@ParameterName(name = "code") Int, @ParameterName(name = "resultPermissions") List<String>, @ParameterName(
        name = "onPostAction"
    ) Boolean, Unit>?,
    val deniedCall: Function3<@ParameterName(name = "code") Int, @ParameterName(name = "refusedPermissions") List<String>, @ParameterName(
        name = "refusedForeverPermissions"
    ) List<String>, Unit>?,
    val finishCall: Function1<@ParameterName(name = "permissionResult") PermissionResult, Unit>?,
    val allowRationaleCall: Function1<@ParameterName(name = "nextChain") Chain, Unit>?,
    val refuseRationaleCall: Function1<@ParameterName(name = "nextChain") Chain, Unit>?,
    val block: Function0<Unit>?
)
