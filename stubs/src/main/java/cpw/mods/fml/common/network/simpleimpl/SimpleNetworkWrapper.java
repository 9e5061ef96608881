// Stand-in for FML's SimpleNetworkWrapper (the Forge host): every message crosses as bytes, a
// discriminator byte then toBytes, and the receiving side decodes it with the class registered for
// that discriminator and fromBytes, then calls the registered handler; a handler's reply goes back.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class SimpleNetworkWrapper {
    public final String name;
    private final Map<Integer, Class<? extends IMessage>> types = new HashMap<Integer, Class<? extends IMessage>>();
    private final Map<Class<?>, Integer> discriminators = new HashMap<Class<?>, Integer>();
    private final Map<Integer, IMessageHandler<IMessage, IMessage>> handlers = new HashMap<Integer, IMessageHandler<IMessage, IMessage>>();
    private Consumer<byte[]> server;

    public SimpleNetworkWrapper(String name) { this.name = name; }

    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> message, int discriminator, Side side) {
        types.put(discriminator, message);
        discriminators.put(message, discriminator);
        // Only client-side handlers are made and kept here, so a handler registered for
        // Side.SERVER is dropped, whereas FML makes it and runs it for messages the server
        // receives.
        if (side == Side.CLIENT) {
            try {
                handlers.put(discriminator, (IMessageHandler<IMessage, IMessage>) handler.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make " + handler.getName(), e);
            }
        }
    }

    /** Host side: where the server-bound bytes go while connected (null: nowhere). */
    public void connect(Consumer<byte[]> peer) { this.server = peer; }

    public void sendToServer(IMessage message) {
        Consumer<byte[]> peer = server;
        if (peer != null) peer.accept(encode(message));
    }

    /** A message as it crosses: its discriminator byte, then its toBytes. */
    public byte[] encode(IMessage message) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(discriminator);
        message.toBytes(buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    /** Host side: bytes from the server, decoded and handed to the client's handler. */
    public void receive(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        int discriminator = buf.readUnsignedByte();
        IMessageHandler<IMessage, IMessage> handler = handlers.get(discriminator);
        if (handler == null) throw new IllegalArgumentException("No client handler for " + discriminator);
        IMessage message;
        try {
            message = types.get(discriminator).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        message.fromBytes(buf);
        IMessage reply = handler.onMessage(message, new MessageContext(Side.CLIENT));
        if (reply != null) sendToServer(reply);
    }
}
