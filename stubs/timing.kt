// Stand-in for the transport runtime's schedule token.
package timing

class ScheduleToken
