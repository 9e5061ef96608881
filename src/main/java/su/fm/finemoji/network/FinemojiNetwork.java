package su.fm.finemoji.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import su.fm.finemoji.network.capability.CapabilityState;

/**
 * SimpleNetworkWrapper для всего общения клиента и сервера по finemoji.
 *
 * Все пакеты идут через NETWORK - канал "Finemoji", пакеты различаются
 * номером (дискриминатором), который задаётся в init().
 */
public class FinemojiNetwork {

	/**
	 * Версия протокола Finemoji.
	 */

	public static final int PROTOCOL = 2;

	/**
	 * Сам канал SimpleNetworkWrapper для Finemoji.
	 */
	public static final SimpleNetworkWrapper NETWORK = NetworkRegistry.INSTANCE.newSimpleChannel("Finemoji");

	/**
	 * Регистрация всех пакетов канала:
	 * - обработчик и класс пакета,
	 * - дискриминатор,
	 * - сторона, которая этот пакет получает.
	 * Дискриминаторы идут по возрастанию, новые пакеты добавляйте в самый конец.
	 */
	public static void init() {
		// The discriminator-to-class pairs must match on both ends. Renumbering breaks decoding
		// against a peer that registered the old numbers. The side is where the packet arrives: 0,
		// 4 and 6 go to the server, the rest to the client.
		NETWORK.registerMessage(
				ClientHelloPacketHandler.class,
				ClientHelloPacket.class,
				0,
				Side.SERVER
		);
		NETWORK.registerMessage(
				ServerHelloPacketHandler.class,
				ServerHelloPacket.class,
				1,
				Side.CLIENT
		);
		NETWORK.registerMessage(ServerPackets.ManifestHandler.class, ServerPackets.Manifest.class, 2, Side.CLIENT);
		NETWORK.registerMessage(ServerPackets.RightsHandler.class, ServerPackets.Rights.class, 3, Side.CLIENT);
		NETWORK.registerMessage(ServerPackets.PictureRequestHandler.class, ServerPackets.PictureRequest.class, 4, Side.SERVER);
		NETWORK.registerMessage(ServerPackets.PictureHandler.class, ServerPackets.Picture.class, 5, Side.CLIENT);
		NETWORK.registerMessage(ServerPackets.ProfileRequestHandler.class, ServerPackets.ProfileRequest.class, 6, Side.SERVER);
		NETWORK.registerMessage(ServerPackets.ProfileHandler.class, ServerPackets.Profile.class, 7, Side.CLIENT);
	}

	/**
	 * Попросить у сервера картинку пака. Работает только если сервер объявил server_packs.
	 */
	public static void requestPicture(String sha1)
	{
		// Without the feature the request is dropped silently and nothing is kept for a later
		// retry.
		if (!CapabilityState.hasFeature("server_packs")) return;
		NETWORK.sendToServer(new ServerPackets.PictureRequest(sha1));
	}

	/**
	 * Спросить сервер про профиль игрока по нику. Нужна возможность heads.
	 */
	public static void requestProfile(String name)
	{
		// Same rule as requestPicture: without the heads feature nothing is sent.
		if (!CapabilityState.hasFeature("heads")) return;
		NETWORK.sendToServer(new ServerPackets.ProfileRequest(name));
	}
}
