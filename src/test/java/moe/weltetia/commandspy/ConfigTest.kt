/*
 * Checks the config subcommand: listing in declaration order, setting a value, saving it to
 * config.json at once, and reading it back when the plugin is enabled again on the same folder.
 */
package moe.weltetia.commandspy

import java.io.File
import moe.weltetia.commandspy.net.update.Updates
import moe.weltetia.commandspy.rules.meta.RuleEffect
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ConfigTest {
    @TempDir lateinit var dir: File

    @Test
    fun `config lists every setting`() {
        val out = StandIn(dir).run("commandspy config")
        assertEquals("updateCheck: true\nupdateNotifyLevel: UPDATE\ndefaultEffect: EXCLUDE\n§7databaseUrl: \n", out)
    }

    @Test
    fun `config put sets a setting, saves it at once, and it takes effect`() {
        val s = StandIn(dir)
        s.run("join Alex")
        assertFalse("§7Alex" in s.run("as Alex /tp"))
        // Name and enum value match ignoring case, and the reply echoes them as typed; the file
        // stores the constant name.
        assertTrue("§aDEFAULTEFFECT set to Include." in s.run("commandspy config put DEFAULTEFFECT Include"))
        assertTrue("\"defaultEffect\":\"INCLUDE\"" in File(s.folder, "config.json").readText())
        assertTrue("§7Alex: §btp" in s.run("as Alex /tp"))
        // 'cfg' is an alias, and the arguments after the name are joined with a space into one
        // value.
        s.run("commandspy cfg put databaseUrl jdbc:sqlite:two words")
        assertEquals("jdbc:sqlite:two words", s.main.config.databaseUrl)
    }

    @Test
    fun `a wrong enum name is refused`() {
        val s = StandIn(dir)
        val out = s.run("commandspy config put updateNotifyLevel often")
        assertTrue("'often' is not one of NONE, BUG, UPDATE, AHEAD" in out, out)
        assertEquals(Updates.NotifyLevel.UPDATE, s.main.config.updateNotifyLevel)
    }

    @Test
    fun `enabling again brings back the saved settings`() {
        StandIn(dir).run("commandspy config put updateNotifyLevel bug", "commandspy config put updateCheck false")
        // A second StandIn on the same dir reads the file the first one wrote, and defaultEffect,
        // never set, keeps its default.
        val config = StandIn(dir).main.config
        assertEquals(Updates.NotifyLevel.BUG, config.updateNotifyLevel)
        assertFalse(config.updateCheck)
        assertEquals(RuleEffect.EXCLUDE, config.defaultEffect)
    }
}
