// Stand-in for the share SDK's share result, with the id of its request.
package I6

class b_2(@JvmField val d: String?)
