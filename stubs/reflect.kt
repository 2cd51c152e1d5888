// Stand-in for a marker interface of the type handlers.
package reflect

interface TypeHandler
