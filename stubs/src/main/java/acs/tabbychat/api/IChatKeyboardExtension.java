// Stand-in for FineChatty's IChatKeyboardExtension (an optional chat mod).
package acs.tabbychat.api;

public interface IChatKeyboardExtension extends IChatExtension {
    void keyTyped(char c, int key);

    /** Before the chat's own key handling; true consumes the key. */
    boolean keyPressed(char c, int key);
}
