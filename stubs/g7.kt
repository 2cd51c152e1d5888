// Stand-in name of the engine's method result, as the sensitive-content channel sees it.
package g7

typealias i_2 = h7.q
