// Stand-in name of the engine's binary messenger, as the WebView plugin sees it.
package channels

typealias ChannelMessenger = h7.f_2
