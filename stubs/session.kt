// Stand-in for media3's DRM session event dispatcher and session error.
package session

class EventDispatcher

class SessionError(message: String?) : Exception(message)
