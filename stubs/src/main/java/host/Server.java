// Stand-in for a game server with Finemoji (a game's server: a plain stand-in), reached through the
// channel's bytes. Its content is a folder (--server DIR): server.json (the features and packs its
// ServerHello declares), manifest.json (sent deflated, in parts), rights.json (denied ids, size
// limit), players.json (names with a skin texture value: the profiles it answers, and the tab list)
// and pictures/SHA1.png. It holds no private key, so its ServerHello carries an empty signature.
// The mod's client-bound messages are decode-only, so their bytes are written here, a discriminator
// byte, then the fields as their fromBytes reads them.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.gui.GuiPlayerInfo;
import net.minecraft.client.network.NetHandlerPlayClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.zip.Deflater;

final class Server {
    /** The Finemoji protocol this server speaks. */
    private static final int PROTOCOL = 2;
    /** Bytes per part of the manifest and of a picture: small, so the sample's files cross in several parts. */
    private static final int PART = 256;

    private final File dir;
    private final SimpleNetworkWrapper channel;
    private final JsonArray players;
    private int serial;

    Server(File dir, SimpleNetworkWrapper channel, NetHandlerPlayClient handler) {
        this.dir = dir;
        this.channel = channel;
        JsonElement list = json("players.json");
        this.players = list == null ? new JsonArray() : list.getAsJsonArray();
        for (JsonElement player : players) {
            handler.field_147303_b.add(new GuiPlayerInfo(player.getAsJsonObject().get("name").getAsString()));
        }
    }

    /** Bytes the client sent: ClientHello (0), PictureRequest (4), ProfileRequest (6). */
    void receive(byte[] bytes) {
        ByteBuf in = Unpooled.wrappedBuffer(bytes);
        switch (in.readUnsignedByte()) {
            case 0:
                int protocol = in.readInt();
                in.skipBytes(in.readInt());
                hello(protocol == PROTOCOL, in.readLong());
                break;
            case 4: picture(readString(in)); break;
            case 6: profile(readString(in)); break;
            default: break;
        }
    }

    /** ServerHello, then the manifest and the rights. */
    private void hello(boolean accepted, long nonce) {
        JsonElement server = json("server.json");
        ByteBuf out = message(1).writeInt(PROTOCOL).writeBoolean(accepted).writeLong(nonce);
        out.writeInt(0); // no signature: the server holds no key
        out.writeInt(1); // capability version
        writeStrings(out, server == null ? null : server.getAsJsonObject().getAsJsonArray("features"));
        writeStrings(out, server == null ? null : server.getAsJsonObject().getAsJsonArray("packs"));
        send(out);
        if (!accepted) return;
        sendManifest();
        JsonElement rights = json("rights.json");
        if (rights != null) {
            JsonObject r = rights.getAsJsonObject();
            out = message(3);
            writeStrings(out, r.getAsJsonArray("denied"));
            if (r.has("size_limit")) out.writeInt(r.get("size_limit").getAsInt());
            send(out);
        }
    }

    /** DIR/manifest.json, deflated, in parts under a new serial. */
    private void sendManifest() {
        byte[] json = read(new File(dir, "manifest.json"));
        if (json == null) return;
        Deflater deflater = new Deflater();
        deflater.setInput(json);
        deflater.finish();
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) deflated.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        byte[] data = deflated.toByteArray();
        int count = parts(data);
        serial++;
        for (int i = 0; i < count; i++) {
            send(writeBytes(message(2).writeInt(serial).writeInt(i).writeInt(count), part(data, i)));
        }
    }

    /** DIR/pictures/SHA1.png in parts; nothing when there is no such picture. */
    private void picture(String sha1) {
        byte[] png = sha1.matches("[0-9a-f]{40}") ? read(new File(dir, "pictures/" + sha1 + ".png")) : null;
        if (png == null) return;
        int count = parts(png);
        for (int i = 0; i < count; i++) {
            ByteBuf out = message(5);
            writeString(out, sha1);
            send(writeBytes(out.writeInt(i).writeInt(count), part(png, i)));
        }
    }

    /** The player of that name (any case) from DIR/players.json, with an offline-mode id; or not found. */
    private void profile(String name) {
        ByteBuf out = message(7);
        writeString(out, name);
        for (JsonElement element : players) {
            JsonObject player = element.getAsJsonObject();
            String known = player.get("name").getAsString();
            if (!known.equalsIgnoreCase(name)) continue;
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + known).getBytes(StandardCharsets.UTF_8));
            out.writeBoolean(true);
            writeString(out, known);
            out.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
            writeString(out, player.has("textures") ? player.get("textures").getAsString() : "");
            writeString(out, ""); // no signature
            send(out);
            return;
        }
        send(out.writeBoolean(false));
    }

    private static ByteBuf message(int discriminator) { return Unpooled.buffer().writeByte(discriminator); }

    private void send(ByteBuf out) {
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        channel.receive(bytes);
    }

    private static int parts(byte[] data) { return Math.max(1, (data.length + PART - 1) / PART); }

    private static byte[] part(byte[] data, int index) {
        int from = index * PART;
        return java.util.Arrays.copyOfRange(data, from, Math.min(data.length, from + PART));
    }

    private static void writeString(ByteBuf out, String s) { writeBytes(out, s.getBytes(StandardCharsets.UTF_8)); }

    private static ByteBuf writeBytes(ByteBuf out, byte[] bytes) { return out.writeInt(bytes.length).writeBytes(bytes); }

    /** A count, then each string. */
    private static void writeStrings(ByteBuf out, JsonArray strings) {
        out.writeInt(strings == null ? 0 : strings.size());
        if (strings != null) for (JsonElement s : strings) writeString(out, s.getAsString());
    }

    private static String readString(ByteBuf in) {
        byte[] bytes = new byte[in.readInt()];
        in.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private JsonElement json(String name) {
        byte[] bytes = read(new File(dir, name));
        return bytes == null ? null : new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
    }

    private static byte[] read(File file) {
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
