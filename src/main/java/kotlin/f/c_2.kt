package kotlin.f

/**
 * A range of values of type `Int`.
 */
class c_2(start: Int, endInclusive: Int) : a(start, endInclusive, 1) {

    fun isEmpty(): Boolean = d() > e()

    /**
     * All empty ranges are equal whatever their bounds, e.g. 1..0 equals 5..2.
     */
    override fun equals(other: Any?): Boolean =
        other is c_2 && (isEmpty() && other.isEmpty() ||
                d() == other.d() && e() == other.e())

    /**
     * Every empty range hashes to -1, matching equals.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * d() + e())

    override fun toString(): String = "${d()}..${e()}"

    companion object {
        init {
            // Creates the empty range 1..0.
            c_2(1, 0)
        }
    }
}
