/*
 * Declares an empty singleton object with no members or state.
 */
package kotlin.e.a

object d_2
