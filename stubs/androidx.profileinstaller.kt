// Stand-in for the profile installer's receiver, which keeps the result code it is given.
package androidx.profileinstaller

class ProfileInstallReceiver {
    @JvmField
    var code = 0

    fun setResultCode(code: Int) {
        this.code = code
    }
}
