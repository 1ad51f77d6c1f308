/*
 * Base for permission setup entry points: subclasses implement configPermissionPort and register
 * or change ports only through these helpers, which forward to the shared Runtime.defaultProfiles.
 */
package arch.talent.permissions.proto

import v3.arch.permissions.PermissionPortImpl
import v3.arch.permissions.Runtime

/**所有的权限配置入口都遵循此规范 */
abstract class PermissionConfigurator {

    /**开始配置/create*/
    abstract fun configPermissionPort()

    protected fun newPort(port: PermissionPortImpl) {
        Runtime.defaultProfiles.newPort(port)
    }

    protected fun setPort(name : String, block : PermissionPortImpl.() -> Unit) {
        Runtime.defaultProfiles.setPort(name, block)
    }

}
