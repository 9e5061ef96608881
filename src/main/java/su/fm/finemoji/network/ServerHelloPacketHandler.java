package su.fm.finemoji.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import su.fm.finemoji.Finemoji;
import su.fm.finemoji.client.network.ClientConnectHandler;
import su.fm.finemoji.client.network.HandshakeState;
import su.fm.finemoji.network.auth.AuthenticationUtils;
import su.fm.finemoji.network.auth.ClientAuthenticationVerifier;
import su.fm.finemoji.network.capability.Capability;
import su.fm.finemoji.network.capability.CapabilityState;

/**
 * ServerHelloPacketHandler — клиентский обработчик пакета ServerHello.
 *
 * При получении пакета:
 * 1. Верифицирует echo nonce (должен совпадать по значению с отправленным)
 * 2. Верифицирует подпись сервера на authentication data (с учётом capability)
 * 3. Верифицирует capability-объект (версия + session_nonce)
 * 4. Активирует CapabilityState
 * 5. Переводит сессию в ACCEPTED, а при провале любой проверки - в DISCONNECTED
 */
public class ServerHelloPacketHandler implements IMessageHandler<ServerHelloPacket, IMessage> {

	@Override
	public IMessage onMessage(ServerHelloPacket message, MessageContext ctx) {
		// 1. Echo nonce check
		boolean nonceValid = message.nonce == ClientConnectHandler.getLastSentNonce();

		// 2. Verify signature on auth data (includes capability fields)
		boolean signatureValid = false;
		// The signature is checked only after the nonce matches; a null or empty signature always
		// fails.
		if (nonceValid && message.signature != null && message.signature.length > 0) {
			try {
				byte[] authData = AuthenticationUtils.buildAuthenticationDataWithCapability(
						message.protocolVersion,
						message.accepted,
						message.nonce,
						message.capabilityVersion,
						message.features,
						message.packs
				);
				signatureValid = ClientAuthenticationVerifier.verifyAuthenticationSignature(
						authData, message.signature);
			} catch (Exception e) {
				// Any exception during verification counts as an invalid signature and does not
				// leave the handler.
				Finemoji.LOG.error("[Finemoji] Error verifying signature", e);
				signatureValid = false;
			}
		} else if (message.signature == null || message.signature.length == 0) {
			signatureValid = false;
		}

		// 3. Verify capability object (version + session_nonce)
		boolean capabilityValid = false;
		// The capability is built and stored only after a valid signature, so unsigned feature and
		// pack lists never take effect.
		if (signatureValid) {
			capabilityValid = verifyAndStoreCapability(message);
		}

		// 4. Handshake state transitions
		if (message.accepted && nonceValid && signatureValid && capabilityValid) {
			// ACCEPTED needs the server's accepted flag plus all three checks. If every check
			// passes but accepted is false, the state is left unchanged.
			ClientConnectHandler.setHandshakeState(HandshakeState.ACCEPTED);
		} else if (!nonceValid || !signatureValid || !capabilityValid) {
			// Any failed check disconnects, whatever the accepted flag says.
			ClientConnectHandler.setHandshakeState(HandshakeState.DISCONNECTED);
		}

		return null;
	}

	/**
	 * Reconstruct Capability from ServerHelloPacket fields, verify session_nonce,
	 * and activate CapabilityState. Returns true only if all checks pass.
	 */
	private boolean verifyAndStoreCapability(ServerHelloPacket message) {
		try {
			// Builder errors are caught below and reported as failure.
			Capability capability = new Capability.Builder()
					.sessionNonce(message.nonce)
					.addFeatures(message.features)
					.addPacks(message.packs)
					.build();

			// Check capability version
			if (capability.getCapabilityVersion() != 1) {
				return false;
			}

			// Session nonce anti-replay check
			if (!capability.matchesSessionNonce(ClientConnectHandler.getLastSentNonce())) {
				// The nonce inside the capability is compared with the last sent one again.
				return false;
			}

			// activate is called only here, after both checks, so a rejected capability is never
			// activated.
			CapabilityState.activate(capability);
			return true;
		} catch (Exception e) {
			Finemoji.LOG.error("[Finemoji] Error verifying capability", e);
			return false;
		}
	}
}
