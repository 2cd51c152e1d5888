/*
 * Callback that keeps the most recent Result it is invoked with, so it can be read after the reply
 * has come in.
 */
package app.dispatch

class ResultListener(@JvmField val kind: Int) : (Result<Unit>) -> Unit {
    @JvmField
    var result: Result<Unit>? = null

    override fun invoke(result: Result<Unit>) {
        this.result = result
    }
}
