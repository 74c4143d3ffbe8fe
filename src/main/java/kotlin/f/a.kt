package kotlin.f

/**
 * An arithmetic progression of Ints.
 *
 * @property d Step of the progression, must never be zero
 */
open class a
/**
 * Creates a progression within the specified bounds of a closed range
 * with the specified step value.
 */
(
    start: Int,
    endInclusive: Int,
    private val d: Int
) : Iterable<Int> {

    init {
        // A zero step never moves toward the last element, so iteration would not end.
        d != 0 || throw IllegalArgumentException("Step must be non-zero.")
        // Int.MIN_VALUE is excluded because negating it overflows back to itself.
        d > Int.MIN_VALUE
                || throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * First element in the progression
     */
    private val b: Int = start
    /**
     * Last element in the progression
     */
    private val c: Int = kotlin.d.a.b(start, endInclusive, d)

    /** Returns the first element in the progression. */
    fun d(): Int = b

    /** Returns the last element in the progression. */
    fun e(): Int = c

    /**
     * Creates an iterator over the progression.
     */
    override fun iterator(): IntIterator = kotlin.f.b(b, c, d)

    companion object
}
