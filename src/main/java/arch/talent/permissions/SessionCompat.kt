package arch.talent.permissions

import v3.arch.permissions.ClientTarget

/**
 * The target of a request made the old way (`PermissionClient.newChain`).
 */
class SessionCompat(val target: ClientTarget)
