// Stand-in for the share SDK's error types.
package errors

class InvalidParamsException(message: String?) : Exception(message)

class NetworkException(message: String?) : Exception(message)
