/*
 * Switches the self-test on by system property, loads the core with System.err captured, then
 * checks the report it printed: all counted checks pass, nothing FAILs, and the COMPLETE, NODE and
 * EDGE lines appear.
 */
package com.galrilix.skilltree.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrilix.core.GalrilixCore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The addon's own start-up self-test, switched on by its property and run as the core loads the addon. */
class TreeSelfTestTest {

    @Test
    void everyCheckPasses() {
        // Set before load, which does nothing on any call after the first in the same JVM.
        System.setProperty(TreeSelfTest.PROPERTY, "true");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            GalrilixCore.load();
        } finally {
            System.setErr(err);
        }
        String out = log.toString();

        Matcher total = Pattern.compile("\\[tree\\] (\\d+) of (\\d+) checks passed").matcher(out);
        assertTrue(total.find(), out);
        // Group 2 is the total and group 1 the passed count, so "12 of 12" passes and "11 of 12"
        // fails.
        assertEquals(total.group(2), total.group(1), out);
        assertFalse(out.contains("**FAIL**"), out);
        assertTrue(out.contains("[tree] COMPLETE" + System.lineSeparator()), out);
        assertTrue(out.contains("[tree] NODE master_miner mining CAPSTONE"), out);
        assertTrue(out.contains("[tree] EDGE CORE fortune_finder"), out);
    }
}
