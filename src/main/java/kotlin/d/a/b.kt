/*
 * Finds where an Int progression ends from remainders alone, never walking its elements or summing
 * steps.
 */
package kotlin.d.a

// a mod b, always non-negative for a positive b
private fun mod(a: Int, b: Int): Int {
    val r = a % b
    return if (r >= 0) r else r + b
}

/**
 * Returns the last element of the arithmetic progression from [start] towards [end] with [step]:
 * the largest element not above [end] for a positive step, the smallest not below it otherwise.
 */
fun b(start: Int, end: Int, step: Int): Int = when {
    // Example: start 1, end 11, step 3 gives 11 - mod(2 - 1, 3) = 10.
    step > 0 -> if (start >= end) end else end - mod(mod(end, step) - mod(start, step), step)
    step < 0 -> if (start <= end) end else end + mod(mod(start, -step) - mod(end, -step), -step)
    else -> throw IllegalArgumentException("Step is zero.")
}
