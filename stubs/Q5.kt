// Stand-in for the permission SDK's result callback: a Kotlin function of the flag and the permissions.
package Q5

typealias a = (Boolean, List<String>) -> Unit
