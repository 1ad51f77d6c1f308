package v3.arch.permissions

import kotlin.annotation.Target

/**
 * Marks the configuration blocks and setters of a [PermissionPortImpl].
 */
@Target(AnnotationTarget.TYPE, AnnotationTarget.FUNCTION)
annotation class PermissionDsl

/**
 * Receiver of the `set.x(...)` setters of [Arguments], [PermissionPortImpl] and [DefaultProfiles].
 */
@Suppress("ClassName")
object set
