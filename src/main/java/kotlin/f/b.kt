package kotlin.f

/**
 * An iterator over a progression of values of type `Int`.
 *
 * @property e the number by which the value is incremented on each step.
 */
class b(first: Int, last: Int, private val e: Int) : IntIterator() {
    /** Last element of the progression. */
    private val b: Int = last
    /**
     * The progression is empty when the step points away from last, e.g. first 5, last 1, step 1.
     */
    private var c: Boolean = if (e > 0) first <= last else first >= last
    private var d: Int = if (c) first else b

    override fun hasNext(): Boolean = c

    override fun nextInt(): Int {
        val value = d
        // The end is found only by equality with last.
        if (value == b) {
            if (!c) throw NoSuchElementException()
            c = false
        }
        else {
            d += e
        }
        return value
    }
}
