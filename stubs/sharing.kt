// Stand-in for the share SDK's session, which holds its network callback.
package sharing

import common.ActivityCallback

class ShareSession(@JvmField val callback: ActivityCallback)
