/*
 * Defines the non-handshake messages of the Finemoji channel and their handlers, all using
 * int-length-prefixed UTF-8 strings and byte arrays. Manifest, Rights, Picture and Profile come
 * from the server and only decode. Their handlers pass the decoded fields to ServerContent,
 * ServerPictures or Heads on the client thread through client(). PictureRequest and ProfileRequest
 * go to the server and are encoded on the client; their server handlers here return null without
 * acting. Chunked payloads carry an index and count alongside each piece.
 */
package su.fm.finemoji.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;

import su.fm.finemoji.client.heads.Heads;
import su.fm.finemoji.client.server.ServerContent;
import su.fm.finemoji.client.server.ServerPictures;

/**
 * Пакеты канала Finemoji помимо рукопожатия: контент сервера, картинки паков
 * и профили игроков, вместе с их обработчиками.
 */
public final class ServerPackets {

	private ServerPackets() {}

	/**
	 * Запись и чтение строки и массива байтов с префиксом длины (int).
	 * Отрицательную длину или длину больше оставшихся в буфере байтов отвергаем.
	 * `max` - верхний лимит длины строки, чтоб входящий пакет не заставил выделить лишнюю память.
	 */
	static void writeString(ByteBuf buf, String s)
	{
		// No limit is applied when writing; readers cap names and sha1 at 64 bytes, so a longer
		// string sent from here is rejected on decode.
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		buf.writeInt(bytes.length);
		buf.writeBytes(bytes);
	}

	static String readString(ByteBuf buf, int max)
	{
		int length = buf.readInt();
		// max caps bytes, not characters: with max 64, a 40-letter Cyrillic nick takes 80 UTF-8
		// bytes and is rejected.
		if (length < 0 || length > max || length > buf.readableBytes())
			throw new IllegalArgumentException("Bad string length " + length);
		byte[] bytes = new byte[length];
		buf.readBytes(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	static byte[] readBytes(ByteBuf buf)
	{
		int length = buf.readInt();
		// Unlike readString there is no fixed cap; only the bytes actually left in the buffer
		// bound the array size.
		if (length < 0 || length > buf.readableBytes())
			throw new IllegalArgumentException("Bad length " + length);
		byte[] bytes = new byte[length];
		buf.readBytes(bytes);
		return bytes;
	}

	/** Выполнить задачу на клиентском потоке. */
	static void client(Runnable task)
	{
		// Every handler defers through here, so the content classes are called only from the
		// queued task, after onMessage has already returned.
		Minecraft.func_71410_x().func_152344_a(task);
	}

	// ── Клиент ← сервер ─────────────────────────────────────────────────────

	/** Часть манифеста серверного контента (serial, номер части, число частей). */
	public static class Manifest implements IMessage {
		/**
		 * Decoded in the order serial, index, count, then the length-prefixed data.
		 */
		int serial, index, count;
		byte[] data;

		@Override public void fromBytes(ByteBuf buf) {
			serial = buf.readInt(); index = buf.readInt(); count = buf.readInt();
			data = readBytes(buf);
		}
		/**
		 * Only the server builds these; calling toBytes on the client throws, so the class cannot
		 * be sent from here.
		 */
		@Override public void toBytes(ByteBuf buf) { throw new UnsupportedOperationException(); }
	}

	/** Запрещённые паки и лимит размера. */
	public static class Rights implements IMessage {
		Set<String> denied = new LinkedHashSet<>();
		/**
		 * Stays -1 when the packet carries no trailing limit.
		 */
		int sizeLimit = -1;

		@Override public void fromBytes(ByteBuf buf) {
			int count = buf.readInt();
			// Caps the entry count at 65536, each entry at 1024 bytes.
			if (count < 0 || count > 65536) throw new IllegalArgumentException("Bad count " + count);
			for (int i = 0; i < count; i++) denied.add(readString(buf, 1024));
			// sizeLimit необязателен: читаем, только если он есть в пакете.
			if (buf.readableBytes() >= 4) sizeLimit = buf.readInt();
		}
		@Override public void toBytes(ByteBuf buf) { throw new UnsupportedOperationException(); }
	}

	/** Часть картинки пака по sha1. */
	public static class Picture implements IMessage {
		String sha1; int index, count; byte[] data;

		@Override public void fromBytes(ByteBuf buf) {
			// The sha1 is limited to 64 bytes, the same cap PictureRequest uses.
			sha1 = readString(buf, 64);
			index = buf.readInt(); count = buf.readInt();
			data = readBytes(buf);
		}
		@Override public void toBytes(ByteBuf buf) { throw new UnsupportedOperationException(); }
	}

	/** Ответ на ProfileRequest. Если профиль не найден, остальные поля не передаются. */
	public static class Profile implements IMessage {
		String requested; boolean found;
		String name = ""; UUID id; String textures = ""; String signature = "";

		@Override public void fromBytes(ByteBuf buf) {
			requested = readString(buf, 64);
			found = buf.readBoolean();
			// When found is false, name, textures and signature stay "" and id stays null, and
			// Heads.answer receives them as such.
			if (found) {
				name = readString(buf, 64);
				// Java evaluates arguments left to right, so the first long read becomes the
				// UUID's most significant half.
				id = new UUID(buf.readLong(), buf.readLong());
				// Textures and signature may be up to 65536 bytes each, far above the 64-byte name
				// limit.
				textures = readString(buf, 65536);
				signature = readString(buf, 65536);
			}
		}
		@Override public void toBytes(ByteBuf buf) { throw new UnsupportedOperationException(); }
	}

	// ── Клиент → сервер ─────────────────────────────────────────────────────

	/** Запрос картинки пака по sha1. */
	public static class PictureRequest implements IMessage {
		String sha1 = "";

		/**
		 * The no-argument constructor lets the server-side channel create the message before
		 * fromBytes.
		 */
		public PictureRequest() {}
		public PictureRequest(String sha1) { this.sha1 = sha1; }

		@Override public void fromBytes(ByteBuf buf) { sha1 = readString(buf, 64); }
		@Override public void toBytes(ByteBuf buf) { writeString(buf, sha1); }
	}

	/** Запрос профиля игрока по нику. */
	public static class ProfileRequest implements IMessage {
		String name = "";

		public ProfileRequest() {}
		public ProfileRequest(String name) { this.name = name; }

		@Override public void fromBytes(ByteBuf buf) { name = readString(buf, 64); }
		@Override public void toBytes(ByteBuf buf) { writeString(buf, name); }
	}

	// ── Обработчики (side = куда пришёл пакет) ──────────────────────────────

	public static class ManifestHandler implements IMessageHandler<Manifest, IMessage> {
		@Override public IMessage onMessage(Manifest m, MessageContext ctx) {
			// The lambda captures the decoded message, so its fields are read when the task runs
			// on the client thread.
			client(() -> ServerContent.manifestPart(m.serial, m.index, m.count, m.data));
			return null;
		}
	}

	public static class RightsHandler implements IMessageHandler<Rights, IMessage> {
		@Override public IMessage onMessage(Rights m, MessageContext ctx) {
			client(() -> ServerContent.rights(m.denied, m.sizeLimit));
			return null;
		}
	}

	public static class PictureHandler implements IMessageHandler<Picture, IMessage> {
		@Override public IMessage onMessage(Picture m, MessageContext ctx) {
			client(() -> ServerPictures.part(m.sha1, m.index, m.count, m.data));
			return null;
		}
	}

	public static class ProfileHandler implements IMessageHandler<Profile, IMessage> {
		@Override public IMessage onMessage(Profile m, MessageContext ctx) {
			client(() -> Heads.answer(m.requested, m.found, m.name, m.id, m.textures, m.signature));
			return null;
		}
	}

	public static class PictureRequestHandler implements IMessageHandler<PictureRequest, IMessage> {
		/**
		 * The server accepts the request but sends nothing back; no Picture is produced here.
		 */
		@Override public IMessage onMessage(PictureRequest m, MessageContext ctx) { return null; }
	}

	public static class ProfileRequestHandler implements IMessageHandler<ProfileRequest, IMessage> {
		@Override public IMessage onMessage(ProfileRequest m, MessageContext ctx) { return null; }
	}
}
