package luma.hevc.heif.image.viewer.converter.entity

import android.graphics.Bitmap
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A Bitmap is not Serializable, so a serialized Image carries its Exif and leaves the bitmap out.
 */
data class Image(
    private val exif: Exif?,
    @Transient private val bitmap: Bitmap
) : Serializable {
    fun getBitmap(): Bitmap {
        return bitmap
    }

    fun getExif(): Exif? {
        return exif
    }
}

/**
 * A single shared instance is returned for every out-of-range item.
 */
private val unknownPair = Pair("Unknown", "Unknown")

fun getDefaultPair(): Pair<String, String> {
    return unknownPair
}

// The extremes of Double mark a value that is missing
fun formatDoubleOrNa(d: Double): String {
    return if (d == Double.MAX_VALUE || d == Double.MIN_VALUE) "N/A" else d.toString()
}

/**
 * Missing or unparseable text gives null instead of throwing.
 */
fun SimpleDateFormat.safeParse(s: String?): Date? {
    return try {
        parse(s ?: return null)
    } catch (e: ParseException) {
        null
    }
}

/**
 * A null date shows as "N/A".
 */
fun SimpleDateFormat.formatOrNa(date: Date?): String {
    return if (date != null) format(date) else "N/A"
}
