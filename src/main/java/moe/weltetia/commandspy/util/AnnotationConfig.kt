/*
 * Maps the public fields marked with ConfigInclude to and from Gson JsonObject entries keyed by
 * field name, and lets command senders view and change them. save writes each marked value as a
 * JSON primitive and recurses into nested AnnotationConfig values through applyTo. load reads the
 * values back, choosing a conversion from the type of the value the field holds now. As a
 * CommandManager, it also has one handler that lists the fields and one, put, that sets a field
 * from command arguments.
 */
package moe.weltetia.commandspy.util

import moe.weltetia.commandspy.i18n.TL
import moe.weltetia.commandspy.platform.common.CommonCommandEntity
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.lang.reflect.Field

open class AnnotationConfig : CommandManager() {

    open fun save(c: JsonObject): JsonObject {
        this.javaClass.fields.forEach { f ->
            val fv = f.get(this)
            if (f.isAnnotationPresent(ConfigInclude::class.java)) {
                try {
                    if (fv is AnnotationConfig) {
                        c.add(f.name, fv.applyTo(JsonObject()))
                    } else if (fv is Boolean) {
                        c.add(f.name, JsonPrimitive(fv))
                    } else if (fv is Number) {
                        c.add(f.name, JsonPrimitive(fv))
                    } else if (fv is Char) {
                        c.add(f.name, JsonPrimitive(fv))
                    } else if (fv is Enum<*>) {
                        c.add(f.name, JsonPrimitive(fv.name))
                    } else {
                        // Strings and any other type are stored through toString, so a null value
                        // is saved as the text "null".
                        c.add(f.name, JsonPrimitive(fv.toString()))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return c
    }

    open fun load(c: JsonObject): JsonObject {
        this.javaClass.fields.forEach { f ->
            val fv = f.get(this)
            val element = c.get(f.name)
            // A missing key gives null, which fails the JsonElement check, so the field keeps its
            // current value.
            if (f.isAnnotationPresent(ConfigInclude::class.java) && element is JsonElement) {
                try {
                    // The branch depends on the current value, so a field needs a non-null
                    // default. A null value or an unlisted type, such as Char, reaches the
                    // UnsupportedOperationException, which is caught and printed.
                    if (fv is String) {
                        f.set(this, element.asString)
                    } else if (fv is Long) {
                        f.set(this, element.asLong)
                    } else if (fv is Int) {
                        f.set(this, element.asInt)
                    } else if (fv is Double) {
                        f.set(this, element.asDouble)
                    } else if (fv is Boolean) {
                        f.set(this, element.asBoolean)
                    } else if (fv is AnnotationConfig) {
                        // A nested config is filled in place, and the field itself is never
                        // reassigned.
                        fv.loadFrom(element.asJsonObject)
                    } else if (fv is Enum<*>) {
                        // The match here is case-sensitive, and an unknown name leaves the field
                        // unchanged.
                        val e = fv.javaClass.enumConstants.filter { it.name == element.asString }.firstOrNull()
                        e?.let {
                            f.set(this, it)
                        }
                    } else throw UnsupportedOperationException()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return c
    }

    @CommandHandler(maximumArgsLength = 0, description = "null command", visible = false)
    override fun _null(sender: CommonCommandEntity, args: Array<String>) {
        this.javaClass.fields.forEach { f ->
            if (f.isAnnotationPresent(ConfigInclude::class.java) && f.get(this).toString() != "" && f.get(this).toString() != "-1") {
                sender.sendMessage("${f.name}: ${f.get(this).toString()}")
            } else if (f.isAnnotationPresent(ConfigInclude::class.java)) {
                sender.sendMessage("§7${f.name}: ${f.get(this).toString()}")
            }
        }
    }

    @CommandHandler(
        maximumArgsLength = 1000,
        minimumArgsLength = 2,
        usage = "<name> <value>",
        description = "Changes settings."
    )
    fun put(sender: CommonCommandEntity, args: Array<String>) {
        // minimumArgsLength = 2 ensures args[1] exists, and the name in args[0] is matched
        // ignoring case.
        val f = getFieldCaseInsensitive(args[0])
        val fv = f?.get(this)
        if (f != null && fv != null && f.isAnnotationPresent(ConfigInclude::class.java)) {
            // A field marked as not settable is skipped, and no message is sent.
            if (!f.getAnnotation(ConfigInclude::class.java).settable) return
            // Only String fields take the joined arguments from index 1, while the other types
            // read args[1] alone.
            if (fv is String) f.set(this, Util.join(args, " ", 1))
            else if (fv is Long) f.set(this, args[1].toLong())
            else if (fv is Int) f.set(this, args[1].toInt())
            else if (fv is Double) f.set(this, args[1].toDouble())
            else if (fv is Boolean) f.set(this, args[1].toBoolean())
            else if (fv is Enum<*>) {
                // Unlike load, this match ignores case, so "red" finds RED.
                val e = fv.javaClass.enumConstants.filter { it.name.equals(args[1], true) }.firstOrNull()
                if (e == null) {
                    sender.sendMessage(TL.CONFIG_ENUM_WRONG.format(sender, args[1], fv.javaClass.enumConstants.joinToString()))
                    return
                }
                f.set(this, e)
            }
            sender.sendMessage(TL.CONFIG_SET.format(
                sender, args[0], Util.join(args, " ", 1)
            ))
        }
    }

    /**
     * The first public field, inherited ones included, whose name equals the input ignoring case
     * is returned.
     */
    fun getFieldCaseInsensitive(name: String): Field? = this::class.java.fields.filter { it.name.equals(name, true) }.firstOrNull()

    /**
     * applyTo and loadFrom just pass through to the open save and load, so subclass overrides also
     * apply to nested configs.
     */
    fun applyTo(s: JsonObject): JsonObject {
        return save(s)
    }

    fun loadFrom(s: JsonObject): JsonObject {
        return load(s)
    }
}
