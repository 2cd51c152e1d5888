// Stand-in name of the engine's method result, as the embedding sees it.
package embedding

typealias ReplyResult = h7.q
