// Stand-in for FineChatty's IChatExtension (an optional chat mod): an extension of its chat screen.
package acs.tabbychat.api;

public interface IChatExtension {
    void load();
}
