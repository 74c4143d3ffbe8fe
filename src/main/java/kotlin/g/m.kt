package kotlin.g

/**
 * Empty base of the string helper class [b].
 */
open class m
