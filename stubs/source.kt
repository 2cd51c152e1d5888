// Stand-in for media3's media period id and a value holder.
package source

class PeriodId(@JvmField val periodIndex: Int)

class ValueSource(@JvmField val value: Any?)
