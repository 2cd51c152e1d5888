// Stand-in for gson's I/O error.
package o4

class n_2(message: String) : RuntimeException(message)
