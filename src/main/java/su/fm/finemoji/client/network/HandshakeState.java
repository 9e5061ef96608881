package su.fm.finemoji.client.network;

/**
 * The three stages of the client side of the handshake, each with a readable description for
 * display or logging.
 */
public enum HandshakeState {
    DISCONNECTED("Not connected to any server"),
    HANDSHAKE_SENT("ClientHello sent, awaiting ServerHello response"),
    ACCEPTED("ServerHello received and accepted");

    private final String description;

    HandshakeState(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
