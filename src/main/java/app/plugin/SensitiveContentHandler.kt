/*
 * Reads and sets the content sensitivity value that the SensitiveContent channel calls work with.
 */
package app.plugin

interface SensitiveContentHandler {
    fun getContentSensitivity(): Int

    fun setContentSensitivity(contentSensitivity: Int)
}
