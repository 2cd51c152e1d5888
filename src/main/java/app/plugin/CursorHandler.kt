/*
 * Receives the system cursor kind asked for over the mouse-cursor channel; the kind may be null.
 */
package app.plugin

interface CursorHandler {
    fun activateSystemCursor(kind: String?)
}
