// Stand-in for media3's timeline period.
package player

class TimelinePeriod
