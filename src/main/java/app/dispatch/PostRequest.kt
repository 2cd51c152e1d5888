/*
 * Wraps a set of JSON parameters and turns them into the text of a request body.
 */
package app.dispatch

import org.json.JSONObject

class PostRequest(private val params: JSONObject) {
    fun body(): String = params.toString()
}
