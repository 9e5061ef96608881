package su.fm.finemoji.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import su.fm.finemoji.TestGame;

/** A malformed finemoji-gui.json in a fresh game: the settings load once, on the first chat. */
public class MalformedGuiSettingsTest {

    @Test
    public void malformedSettingsFileFailsEveryChatOpening() throws IOException {
        TestGame g = TestGame.start();
        TestGame.activate("emoji", "emoji_gui");
        File file = new File(g.gameDir, "config/finemoji/finemoji-gui.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "{\"windowX\": ".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 2; i++) {
            try {
                g.run("chat");
                fail();
            } catch (RuntimeException e) {
                assertEquals("com.google.gson.JsonSyntaxException", e.getClass().getName());
            }
        }
        assertEquals("{\"windowX\": ", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
