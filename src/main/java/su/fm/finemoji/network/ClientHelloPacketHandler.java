package su.fm.finemoji.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

/**
 * Серверный обработчик пакета ClientHello.
 *
 * Сейчас ничего не делает и ничего не отвечает.
 */
public class ClientHelloPacketHandler implements IMessageHandler<ClientHelloPacket, IMessage> {

	@Override
	public IMessage onMessage(ClientHelloPacket message, MessageContext ctx) {
		// Returning null sends no reply, so ClientHello gets no answer from here.
		return null;
	}
}
