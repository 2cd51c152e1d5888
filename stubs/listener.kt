// Hand-on of the window-layout callback to a Kotlin function.
package listener

typealias Callback = (Any?) -> Unit
