// Stand-in for the transport runtime's backends and their registry.
package backends

interface Backend

class BackendRegistry(private val backends: Map<String, Backend>) {
    fun lookup(name: String) = backends[name]
}
