// Hand-on of the image tools' Exif type to android.media.ExifInterface.
package exif

typealias ExifData = android.media.ExifInterface
