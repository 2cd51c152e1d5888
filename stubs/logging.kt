// Stand-in for the share SDK's log holder.
package logging

import com.xingin.xhssharesdk.log.IShareLogger

object ShareLog {
    @JvmField
    var logger: IShareLogger? = null
}
