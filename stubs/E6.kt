// Stand-in for the share SDK's global config holder and the engine's sensitive-content channel.
package E6

import com.xingin.xhssharesdk.log.IShareLogger

class ShareConfig(@JvmField var isEnableLog: Boolean, @JvmField var shareLogger: IShareLogger)

class f_2(@JvmField val c: ShareConfig)

class d_2(@JvmField var a_3: Any?)
