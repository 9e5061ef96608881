package su.fm.finemoji.client.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import su.fm.finemoji.TestGame;

/** Item icons in the chat through the launcher: Ctrl + I over a slot of the inventory, and [$id] in chat lines. */
public class ItemIconKeyTest {

    private static final Path SAMPLE = Paths.get("stubs/server");
    private static Path server;
    private static TestGame g;

    @BeforeClass
    public static void start() throws IOException {
        server = Files.createTempDirectory("finemoji-server");
        Files.copy(SAMPLE.resolve("server.json"), server.resolve("server.json"));
        g = TestGame.start("--server", server.toString());
    }

    /** Joins the sample server again, with items on or off and these rights. */
    private static void join(boolean items, String rights) throws IOException {
        // The sample manifest is read afresh on every join and only "items" is overwritten, so its
        // other keys come through unchanged.
        JsonObject manifest = new JsonParser().parse(new String(Files.readAllBytes(SAMPLE.resolve("manifest.json")),
            StandardCharsets.UTF_8)).getAsJsonObject();
        manifest.addProperty("items", items);
        Files.write(server.resolve("manifest.json"), manifest.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(server.resolve("rights.json"), rights.getBytes(StandardCharsets.UTF_8));
        // Leaving and joining again makes the rewritten files count, and a frame follows before
        // any check.
        g.run("leave", "join", "frame");
    }

    /** Ctrl + I held over a frame, then let go; the next frame's draw list. */
    private static List<String> ctrlI(String... before) {
        g.run(before);
        // Both keys are down through one frame, then released before the frame whose draw list is
        // returned.
        g.run("press LCONTROL", "press I", "frame", "release I", "release LCONTROL");
        return g.frame();
    }

    private static boolean drawn(List<String> list, String text) {
        return list.stream().anyMatch(line -> line.startsWith("text \"" + text));
    }

    @Test
    public void ctrlIOverASlotPutsItsTokenIntoTheChat() throws IOException {
        join(true, "{\"denied\": []}");
        ctrlI("inventory", "hover 0");
        // The game's own chat adds a space after the token, so the field holds 19 characters: the
        // 18 of the token plus the space.
        assertEquals("field \"[$minecraft:stone] \" 19", g.run("field").get(0));
    }

    @Test
    public void refusalsShowTheirHintOverTheInventory() throws IOException {
        join(false, "{\"denied\": []}");
        // With items off, the server-wide refusal shows; with items on but finemoji.items denied,
        // the rights refusal shows instead.
        assertTrue(drawn(ctrlI("inventory", "hover 1"), "На этом сервере нет иконок предметов в чате"));
        join(true, "{\"denied\": [\"finemoji.items\"]}");
        assertTrue(drawn(ctrlI("inventory", "hover 1"), "Нет права вставлять иконки предметов"));
        // After both refusals no chat field is open, so nothing was inserted.
        assertEquals("field none", g.run("field").get(0));
    }

    @Test
    public void withNoScreenOpenTheKeyPrintsItsNotice() throws IOException {
        join(true, "{\"denied\": []}");
        assertTrue(drawn(ctrlI(), "Ctrl+I над предметом в инвентаре или в NEI вставляет его иконку в чат"));
    }

    @Test
    public void itemTokenInAChatLineDrawsTheIconInItsPlace() throws IOException {
        join(true, "{\"denied\": []}");
        TestGame.activate("emoji", "emoji_gui");
        List<String> list = g.frame("chat [$minecraft:stone] ok [$nosuch]", "key RETURN");
        // The icon is drawn at x 54, right after the "<Player> " piece drawn from x 2. The text
        // resumes at 63, and the unknown [$nosuch] stays as plain text.
        int at = list.indexOf("item minecraft:stone 54 204");
        assertTrue(at > 0);
        assertEquals("text \"<Player> \" 2 204 #FFFFFFFF", list.get(at - 1));
        assertEquals("text \" ok [$nosuch]\" 63 204 #FFFFFFFF", list.get(at + 1));
        // The token is deleted as a whole.
        g.run("chat x[$minecraft:stone]", "key BACK");
        assertEquals("field \"x\" 1", g.run("field").get(0));
    }
}
