package kotlin.g

import kotlin.f.c_2

/**
 * The indices range of the character sequence, i.e. `0..length()-1`.
 */
internal fun CharSequence.b(): c_2 = c_2(0, length - 1)
