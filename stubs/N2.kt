// Stand-in for Play services' telemetry client and its service proxy.
package N2

import android.os.IBinder
import com.google.android.gms.internal.base.zaa

class a(remote: IBinder) : zaa(remote, "com.google.android.gms.common.internal.service.IClientTelemetryService")

class c_2(service: a) : com.google.android.gms.common.internal.f_2(service)
