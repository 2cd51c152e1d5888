// Stand-in for the device-id SDK's interfaces, which its callers implement.
package com.bun.miitmdid.interfaces

interface IPermissionCallbackListener {
    fun onGranted(grantedPermissions: Array<String>)

    fun onDenied(deniedPermissions: List<String>)

    fun onAskAgain(askAgainPermissions: List<String>)
}

interface IIdentifierListener {
    fun onSupport(oaidHelper: IdSupplier?)
}

interface IdSupplier {
    /**
     * This compiles to getOaid(), while the SDK's interface declares getOAID().
     */
    val oaid: String?
    val vaid: String?
    val aaid: String?

    fun isSupported(): Boolean

    fun isLimited(): Boolean

    fun isSupportRequestOAIDPermission(): Boolean
}
