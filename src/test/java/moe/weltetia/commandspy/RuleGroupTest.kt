/*
 * Checks rule matching and editing inside one group: a message pattern given as several arguments,
 * the short forms of match kinds, and moving rules.
 */
package moe.weltetia.commandspy

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class RuleGroupTest {
    @TempDir lateinit var dir: File

    @Test
    fun `a pattern of two words matches that message`() {
        val s = StandIn(dir)
        // The words after the flags, 'tp Steve', form one pattern.
        s.run("commandspy new", "commandspy group 1 add include m - tp Steve", "join Alex")
        assertTrue("§7Alex: §btp Steve" in s.run("as Alex /tp Steve"))
        assertFalse("§7Alex" in s.run("as Alex /tp Alex"))
    }

    @Test
    fun `each match kind is chosen by its own short form`() {
        val s = StandIn(dir)
        s.run("commandspy new")
        assertTrue("§a INCLUDE IS_CHAT" in s.run("commandspy group 1 add include eich"))
        // 'eic' is not read as the start of 'eich'; each short form selects its own kind.
        assertTrue("§a INCLUDE IS_COMMAND" in s.run("commandspy group 1 add include eic"))
    }

    @Test
    fun `move places the first rule before the second, down and up`() {
        val s = StandIn(dir)
        s.run("commandspy new", "commandspy group 1 remove 0")
        s.run("commandspy group 1 add i m - A", "commandspy group 1 add i m - B", "commandspy group 1 add i m - C")
        val out = s.run("commandspy group 1 move 0 2")
        // Rule 0 went just before rule 2, so A B C becomes B A C.
        assertEquals(listOf("B", "A", "C"), s.main.groups[1L]!!.rules.map { it.pattern })
        assertTrue("§a2    INCLUDE MESSAGE        'C'" in out && "§a1    INCLUDE MESSAGE        'A'" in out, out)
        s.run("commandspy group 1 move 2 0")
        // Moving up: rule 2, C, goes before rule 0, B.
        assertEquals(listOf("C", "B", "A"), s.main.groups[1L]!!.rules.map { it.pattern })
    }
}
