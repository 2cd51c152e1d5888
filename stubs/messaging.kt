// Stand-in names under which the Flutter plugins see the engine's messenger, reply and result types.
package messaging

typealias Messenger = h7.f_2
typealias Reply = h7.e_2
