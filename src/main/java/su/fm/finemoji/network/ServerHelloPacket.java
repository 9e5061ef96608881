/*
 * Carries the server's handshake reply: negotiated protocol, accepted flag, echoed nonce,
 * signature bytes, a capability version and two string sets for features and packs. toBytes writes
 * them in that fixed order with int length or count prefixes, and fromBytes reads them back in the
 * same order. Each byte-length prefix is checked against the remaining buffer through
 * checkedLength before any array is allocated.
 */
package su.fm.finemoji.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * ServerHello — серверный пакет-ответ на ClientHello.
 *
 * Содержит результат согласования протокола, подпись сервера,
 * описание возможностей сервера (capabilities) и список разрешённых паков.
 *
 * Подпись сервера покрывает поля protocolVersion, accepted, nonce,
 * capabilityVersion, features и packs, исключая само поле signature.
 */
public class ServerHelloPacket implements IMessage {

	public int protocolVersion;
	public boolean accepted;
	public long nonce;
	public byte[] signature;
	public int capabilityVersion;
	public Set<String> features;
	public Set<String> packs;

	public ServerHelloPacket() {
		this.protocolVersion = 0;
		this.accepted = false;
		this.nonce = 0L;
		// An empty signature and empty sets let toBytes run on a packet built without them instead
		// of hitting null.
		this.signature = new byte[0];
		this.capabilityVersion = 0;
		this.features = new HashSet<String>();
		this.packs = new HashSet<String>();
	}

	public ServerHelloPacket(int protocolVersion, boolean accepted, long nonce) {
		this.protocolVersion = protocolVersion;
		this.accepted = accepted;
		this.nonce = nonce;
		this.signature = new byte[0];
		this.capabilityVersion = 0;
		this.features = new HashSet<String>();
		this.packs = new HashSet<String>();
	}

	public ServerHelloPacket(int protocolVersion, boolean accepted, long nonce, byte[] signature) {
		this.protocolVersion = protocolVersion;
		this.accepted = accepted;
		this.nonce = nonce;
		this.signature = signature;
		this.capabilityVersion = 0;
		this.features = new HashSet<String>();
		this.packs = new HashSet<String>();
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		this.protocolVersion = buf.readInt();
		this.accepted = buf.readBoolean();
		this.nonce = buf.readLong();

		// The signature is read right after the nonce, matching the write order in toBytes.
		int signatureLength = checkedLength(buf, buf.readInt());
		this.signature = new byte[signatureLength];
		buf.readBytes(this.signature);

		// Capability broadcast
		this.capabilityVersion = buf.readInt();

		// Deserialize features
		int featureCount = buf.readInt();
		// The set is rebuilt on each decode, so duplicate ids on the wire collapse into one entry.
		this.features = new HashSet<String>();
		// A negative count makes the loop run zero times; a count larger than the data fails
		// inside readString once bytes run out.
		for (int i = 0; i < featureCount; i++) {
			String featureId = readString(buf);
			this.features.add(featureId);
		}

		// Deserialize packs
		int packCount = buf.readInt();
		this.packs = new HashSet<String>();
		for (int i = 0; i < packCount; i++) {
			String packId = readString(buf);
			this.packs.add(packId);
		}
	}

	@Override
	public void toBytes(ByteBuf buf) {
		buf.writeInt(this.protocolVersion);
		buf.writeBoolean(this.accepted);
		buf.writeLong(this.nonce);
		buf.writeInt(this.signature.length);
		buf.writeBytes(this.signature);

		// Capability broadcast
		buf.writeInt(this.capabilityVersion);

		// Serialize features
		buf.writeInt(this.features.size());
		// HashSet iteration order is unspecified, so the order of ids on the wire can vary;
		// reading back into a set makes that order irrelevant.
		for (String feature : this.features) {
			writeString(buf, feature);
		}

		// Serialize packs
		buf.writeInt(this.packs.size());
		for (String pack : this.packs) {
			writeString(buf, pack);
		}
	}

	// ── String encoding helpers ──────────────────────────────────────────

	private static void writeString(ByteBuf buf, String str) {
		// The prefix is the UTF-8 byte count, which is what readString checks and reads.
		byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
		buf.writeInt(bytes.length);
		buf.writeBytes(bytes);
	}

	private static String readString(ByteBuf buf) {
		int length = checkedLength(buf, buf.readInt());
		byte[] bytes = new byte[length];
		buf.readBytes(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * Валидация длины буфера: длина не может быть отрицательной и превышать
	 * оставшиеся байты — иначе бросаем исключение до любого аллоцирования.
	 */
	private static int checkedLength(ByteBuf buf, int length) {
		// With 20 bytes left, a length of 500 (or of -1) throws here, before new byte[500] is
		// made.
		if (length < 0 || length > buf.readableBytes()) {
			throw new IllegalArgumentException(
					"Bad length " + length + " in ServerHello, "
							+ buf.readableBytes() + " bytes left");
		}
		return length;
	}
}
