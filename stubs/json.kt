// Stand-in name of gson's I/O error, as the EnumSet constructor sees it.
package json

typealias JsonException = o4.n_2
