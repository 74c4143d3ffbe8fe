package kotlin.c

/**
 * An iterator over a sequence of values of type `Int`; subclasses supply the next value in [a].
 */
abstract class a : Iterator<Int> {
    final override fun next(): Int = a()

    /** Returns the next value in the sequence without boxing. */
    abstract fun a(): Int
}
