/*
 * Writes a finemoji-gui.json whose iconSize is a string before any chat has opened. It then opens
 * chat and the panel with F1 and checks that the whole file fell back to defaults, so even the
 * valid windowX and windowY are dropped.
 */
package su.fm.finemoji.client.gui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import su.fm.finemoji.TestGame;

/** A malformed finemoji-gui.json in a fresh game: the settings load once, on the first chat. */
public class MalformedGuiSettingsTest {

    @Test
    public void valueOfTheWrongTypeGivesTheDefaults() throws IOException {
        TestGame g = TestGame.start();
        TestGame.activate("emoji", "emoji_gui");
        File file = new File(g.gameDir, "config/finemoji/finemoji-gui.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "{\"windowX\": 40, \"windowY\": 20, \"iconSize\": \"big\"}".getBytes(StandardCharsets.UTF_8));
        g.run("chat", "key F1");
        // Four frame-and-wait rounds give the panel time to open before its background is looked
        // for.
        for (int i = 0; i < 4; i++) g.run("frame", "wait 110");
        // The panel opens at its default place, not at 40,20.
        assertTrue(g.frame().contains("rect 278 28 420 203 #80000000"));
    }
}
