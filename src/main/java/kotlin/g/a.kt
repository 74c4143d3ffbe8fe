package kotlin.g

/**
 * Returns `true` if this character is a whitespace or a space character.
 */
internal fun Char.a(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)
