/*
 * Runs the tree showcase from joining to its end: the switch property is set before start so the
 * addon sees it as it loads, standard error is captured over 216 ticks, and then the log marker,
 * the open screen, the two screenshots and the player's final build and class are checked.
 */
package com.galrilix.skilltree.client;

import static org.junit.jupiter.api.Assertions.*;

import com.galrilix.core.data.ClassAttachments;
import com.galrilix.skilltree.data.SkillAttachments;
import com.galrilix.skilltree.data.SkillData;
import com.galrilix.skilltree.skill.Skills;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The showcase, switched on before the addon loads, run from joining to its last capture. */
class TreeShowcaseTest {
    @TempDir Path dir;

    @Test void showcaseRunsToTheEnd() throws Exception {
        System.setProperty(TreeShowcase.PROPERTY, "true");
        Main.runDir = dir;
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush keeps each printed line in the buffer as soon as it is written.
        System.setErr(new PrintStream(log, true));
        try {
            Main.start();
            for (int i = 0; i < 216; i++) Main.tick();
        } finally {
            // Standard error is restored in finally, so a failed start does not leave later tests
            // writing into the buffer.
            System.setErr(err);
        }
        assertTrue(log.toString().contains("[showtree] COMPLETE"), log.toString());
        assertInstanceOf(SkillTreeScreen.class, Minecraft.getInstance().screen);
        try (var files = Files.list(dir.resolve("screenshots"))) {
            assertEquals(2, files.filter(f -> f.toString().endsWith(".png")).count());
        }
        ServerPlayer p = Main.server.getPlayerList().getPlayers().get(0);
        SkillData d = SkillAttachments.get(p);
        assertEquals(1, d.levelOf(Skills.WARLORD));
        // Exactly 27 levels spent means no spend in the showcase's list was refused.
        assertEquals(27, d.totalSpent(), "every spend in the list landed");
        assertEquals("warrior", ClassAttachments.get(p).classId());
        Main.stop();
    }
}
