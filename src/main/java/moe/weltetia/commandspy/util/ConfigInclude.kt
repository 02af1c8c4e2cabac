package moe.weltetia.commandspy.util

/**
 * Marks a field that [AnnotationConfig] saves, loads, lists and, when settable, sets.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class ConfigInclude(val settable: Boolean = true)
