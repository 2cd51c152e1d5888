/*
 * Sends the WebView's client-certificate requests and URL loads to the Dart side through
 * TaskRunnable kinds 0 and 1. Each TaskRunnable runs at once on the calling thread.
 */
package app.dispatch

import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import bridge.ClientApi

// Sends the WebView's client-certificate and request-loading events to the Dart side.
class WebViewClientImpl(@JvmField val api: ClientApi) : WebViewClient() {
    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) =
        TaskRunnable(this, view, request, 0).run()

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        TaskRunnable(this, view, request, 1).run()
        // Returning false leaves the load to the WebView whatever Dart answers, because Dart is
        // only notified.
        return false
    }
}
