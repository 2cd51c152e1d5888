// Stand-in for the Firebase Analytics plugin and the analytics client it holds.
package analytics

open class AnalyticsClient {
    @JvmField
    var value: String? = null

    open fun zzo(value: String?) {
        this.value = value
    }
}

class Analytics(@JvmField val a: AnalyticsClient)

class AnalyticsPlugin(@JvmField val analytics: Analytics)
