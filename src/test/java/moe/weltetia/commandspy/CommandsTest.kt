/*
 * Drives the commandspy command through StandIn. A bare line runs as the console, 'join' adds a
 * player with the listed permissions, and 'as' runs a line as that player, whose messages come
 * back prefixed with the name in brackets. Each test checks the replies and the resulting group
 * ids or rule patterns.
 */
package moe.weltetia.commandspy

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class CommandsTest {
    @TempDir lateinit var dir: File

    /**
     * Lazy, so the server is built on first use, after JUnit has set dir; building it at
     * construction would read the lateinit dir too early.
     */
    private val s by lazy { StandIn(dir) }
    private fun ids() = s.main.groups.groups.map { it.id }
    private fun patterns(id: Long) = s.main.groups[id]!!.rules.map { it.pattern }
    private fun assertSays(text: String, vararg lines: String) = s.run(*lines).let { assertTrue(text in it, it) }

    @Test
    fun `help, version and save`() {
        val help = s.run("commandspy")
        // Help joins each name with its aliases by '/' and leaves out _null, which is marked not
        // visible.
        assertTrue("§6version/v/--version" in help && "§6move/m/mv §7[id] [id]" in help && "_null" !in help, help)
        // No subcommand runs _null, which calls help, so the two outputs are equal.
        assertEquals(help, s.run("commandspy help"))
        assertSays("version 3.0.0", "commandspy v")
        s.run("commandspy new")
        assertSays(TL("SAVED"), "commandspy save")
        assertTrue("\"id\":1" in File(s.folder, "rules.json").readText())
    }

    @Test
    fun `on and off`() {
        s.run("join Steve commandspy.use commandspy.on commandspy.off", "join Alex")
        assertSays(TL("ON"), "as Steve /commandspy on")
        s.run("as Steve /commandspy on")
        // Steve's second 'on' leaves three groups and no id 2, so ids are not renumbered.
        assertEquals(listOf(0L, 1L, 3L), ids())
        assertSays("[Steve] §7Alex: §btp", "as Alex /tp")
        assertSays(TL("OFF"), "as Steve /commandspy off")
        assertFalse("[Steve]" in s.run("as Alex /tp"))
    }

    @Test
    fun `new, remove, swap and move groups`() {
        assertSays("Created rule group 1.", "commandspy new")
        s.run("commandspy + ", "commandspy n")
        s.run("commandspy swap 1 3")
        // '+' and 'n' each made a group, giving four, and swap exchanges the places of 1 and 3.
        assertEquals(listOf(0L, 3L, 2L, 1L), ids())
        s.run("commandspy move + \\")
        // move takes the first group out and puts it just before the second, as both expected
        // lists show.
        assertEquals(listOf(0L, 1L, 3L, 2L), ids())
        s.run("commandspy move - ~")
        assertEquals(listOf(1L, 3L, 0L, 2L), ids())
        s.run("commandspy remove 3")
        assertEquals(listOf(1L, 0L, 2L), ids())
        assertSays(TL("GROUP_SWAP_SAME"), "commandspy swap 1 1")
        assertSays(TL("GROUP_MOVE_SAME"), "commandspy move 2 2")
        assertSays(TL("GROUP_NOTFOUND"), "commandspy remove 9")
        // The missing group 9 is reported rather than the non-number 'x'.
        assertSays(TL("GROUP_NOTFOUND"), "commandspy swap 9 x")
    }

    @Test
    fun `players may change only their own groups`() {
        s.run("join Steve commandspy.rule", "join Alex commandspy.rule", "as Steve /commandspy new")
        for (line in listOf("remove 1", "swap 1 2", "move 1 2", "group 1 ls")) {
            s.run("as Alex /commandspy new")
            assertSays("[Alex] ${TL("GROUP_NOTOWNER")}", "as Alex /commandspy $line")
        }
        // Each pass made one more group for Alex, so ids 2 to 5 are his and Steve's group 1 is
        // still there.
        assertEquals(listOf(0L, 1L, 2L, 3L, 4L, 5L), ids())
    }

    @Test
    fun `groups and rules list the groups of an owner`() {
        s.run("join Steve commandspy.rule", "as Steve /commandspy new", "commandspy new")
        val all = s.run("commandspy groups")
        assertTrue("0001 5627dd98-e6be-3c21-b8a8-e92344183641 #1" in all && "0002 CONSOLE" in all, all)
        val console = s.run("commandspy rules console")
        // A new group starts with a rule on its owner's identifier, so the console's group lists
        // 'CONSOLE'. Group 1 belongs to Steve and is left out.
        assertTrue("0002 CONSOLE" in console && "RETURN  CANDIDATE_IDENTIFIER !s  'CONSOLE'" in console && "0001" !in console, console)
    }

    @Test
    fun `group subcommands edit the rules`() {
        s.run("commandspy new")
        assertSays("§a INCLUDE COMMAND    !   'tp'", "commandspy group 1 add i c ! tp")
        s.run("commandspy group 1 + e sn r Ste.*", "commandspy group 1 a include eis")
        // An add with no pattern stores an empty one.
        assertEquals(listOf("CONSOLE", "tp", "Ste.*", ""), patterns(1))
        s.run("commandspy group 1 swap 1 3")
        assertEquals(listOf("CONSOLE", "", "Ste.*", "tp"), patterns(1))
        assertSays(TL("RULE_REMOVED").format(0), "commandspy group 1 remove 0")
        // The console may remove rule 0, which Steve is refused as sticky in the next test.
        assertEquals(listOf("", "Ste.*", "tp"), patterns(1))
        assertSays("1    EXCLUDE SENDER_NAME   r 'Ste.*'", "commandspy group 1 ls")
        assertSays("Group owner set to 'Steve'", "commandspy group 1 own Steve")
        s.run("commandspy group 1 o")
        assertEquals("", s.main.groups[1L]!!.owner)
    }

    @Test
    fun `group subcommands refuse bad input`() {
        s.run("join Steve commandspy.rule commandspy.rule.add commandspy.rule.remove", "as Steve /commandspy new")
        assertSays("Invalid flags 'x'", "as Steve /commandspy group 1 add i c x")
        assertSays("Invalid effect 'y'", "as Steve /commandspy group 1 add y c")
        assertSays("Invalid match 'z'", "as Steve /commandspy group 1 add i z")
        assertSays(TL("RULE_STICKY_PERMISSION"), "as Steve /commandspy group 1 add i c s")
        assertSays(TL("RULE_STICKY_PERMISSION"), "as Steve /commandspy group 1 remove 0")
        assertSays("'a' is not a number", "as Steve /commandspy group 1 remove a")
        assertSays(TL("RULE_NOTFOUND"), "as Steve /commandspy group 1 remove 1")
        assertSays(TL("RULE_NOTFOUND"), "commandspy group 1 swap 0 5")
        assertSays(TL("RULE_SWAP_SAME"), "commandspy group 1 swap 0 0")
        assertSays(TL("RULE_MOVE_SAME"), "commandspy group 1 move 0 0")
        assertSays(TL("COMMAND_NO_PERMISSION"), "as Steve /commandspy group 1 own")
        // Every attempt was refused, so the group still holds only its first rule.
        assertEquals(1, s.main.groups[1L]!!.size())
    }

    @Test
    fun `dispatch by name or alias in any case, with permission and argument bounds`() {
        s.run("join Alex commandspy.on", "join Bob")
        assertSays("[Alex] ${TL("ON")}", "as Alex /commandspy TRUE")
        assertSays("[Bob] ${TL("COMMAND_NO_PERMISSION")}", "as Bob /commandspy On")
        // 's' takes two arguments, and the usage names the function, not the alias typed.
        assertSays(TL("COMMAND_USAGE").format("swap", "[id] [id]"), "commandspy s 1")
        // 'on' takes no arguments, so one extra argument fails, and its usage is empty.
        assertSays(TL("COMMAND_USAGE").format("on", ""), "commandspy on now")
        assertSays("Unknown subcommand 'fly'", "commandspy fly")
        assertSays("0    EXCLUDE CANDIDATE_HAS_PERMISSION", "commandspy g 0")
    }

    /**
     * Gives the raw text of the named entry with placeholders unfilled. Tests that need them
     * filled call String.format on it.
     */
    private fun TL(name: String) = moe.weltetia.commandspy.i18n.TL.valueOf(name).toString()
}
