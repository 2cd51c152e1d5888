// Stand-in for the quick-login SDK's listener interfaces, which its callers implement.
package com.netease.nis.quicklogin.listener

interface QuickLoginTokenListener {
    fun onGetTokenSuccess(token: String, result: String)
}

interface QuickLoginPreMobileListener {
    fun onGetMobileNumberSuccess(token: String, mobileNumber: String)
}
