// Hand-on of AndroidX's SizeFCompat to android.util.SizeF.
package androidx.core.util

typealias SizeFCompat = android.util.SizeF
