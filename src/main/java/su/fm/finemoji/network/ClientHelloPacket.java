/*
 * Carries the client's hello as a protocol int, an int-length-prefixed UTF-8 version string and a
 * 64-bit nonce. toBytes and fromBytes must keep that same field order.
 */
package su.fm.finemoji.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;
import io.netty.util.CharsetUtil;

/**
 * ClientHello — клиентский пакет-hello.
 *
 * Содержит:
 * - protocolVersion: версия протокола Finemoji
 * - clientVersion: строка версии клиента
 * - nonce: 64-битное значение для replay protection
 */
public class ClientHelloPacket implements IMessage {

	public int protocolVersion;
	public String clientVersion;
	public long nonce;

	/**
	 * A no-argument constructor lets the channel create the message before fromBytes fills it.
	 */
	public ClientHelloPacket() {
		this.protocolVersion = 0;
		this.clientVersion = "";
		this.nonce = 0L;
	}

	public ClientHelloPacket(int protocolVersion, String clientVersion, long nonce) {
		this.protocolVersion = protocolVersion;
		this.clientVersion = clientVersion;
		this.nonce = nonce;
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		this.protocolVersion = buf.readInt();

		// Read version string
		int len = buf.readInt();
		this.clientVersion = buf.readBytes(len).toString(CharsetUtil.UTF_8);

		this.nonce = buf.readLong();
	}

	@Override
	public void toBytes(ByteBuf buf) {
		buf.writeInt(this.protocolVersion);

		// The prefix counts encoded bytes, not characters, so non-ASCII versions round-trip: "1.0"
		// writes 3, then three bytes.
		byte[] versionBytes = this.clientVersion.getBytes(CharsetUtil.UTF_8);
		buf.writeInt(versionBytes.length);
		buf.writeBytes(versionBytes);

		buf.writeLong(this.nonce);
	}
}
