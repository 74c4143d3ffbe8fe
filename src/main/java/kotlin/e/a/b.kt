package kotlin.e.a

/**
 * Contains constants for the allowable range of [Double] operands.
 */
object b {
    /** Allowable minimum value for [Double] operands. */
    private var a: Double = Double.MIN_VALUE
    /** Allowable maximum value for [Double] operands. */
    private var b: Double = Double.MAX_VALUE

    /** Returns the allowable maximum value for [Double] operands. */
    fun a(): Double = b

    /** Returns the allowable minimum value for [Double] operands. */
    fun b(): Double = a
}
