/*
 * Defines three rule effects, each with a one-letter short form.
 */
package moe.weltetia.commandspy.rules.meta

enum class RuleEffect(val short: String) {
    INCLUDE("i"),
    EXCLUDE("e"),
    RETURN("r");

    override fun toString() = this.name

    /**
     * Finds an effect by full or short name ignoring case, else null.
     */
    fun get(name: String)
            = values().filter { it.name.equals(name, true) || it.short.equals(name, true) }
            .firstOrNull()

    fun joined()
            = values().joinToString { "${it.name}/${it.short}" }
}
