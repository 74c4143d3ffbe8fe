@file:JvmName("j_2")

package kotlin.g

/**
 * Returns `true` if this string is equal to [other], optionally ignoring character case.
 */
internal fun String?.a(other: String?, ignoreCase: Boolean): Boolean =
    when {
        // Two nulls are equal; a null receiver never equals a non-null string.
        this === null -> other === null
        !ignoreCase -> this.equals(other)
        else -> (this as java.lang.String).equalsIgnoreCase(other)
    }

/**
 * Returns `true` if this character sequence is empty or consists solely of blank characters.
 */
internal fun CharSequence.a(): Boolean =
    length == 0 || b().all { i -> this[i].a() }
