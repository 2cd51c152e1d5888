// Stand-in for a marker interface of Flutter's text-editing plugin.
package io.flutter.plugin.editing

interface a
