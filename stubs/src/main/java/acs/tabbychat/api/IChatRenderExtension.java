// Stand-in for FineChatty's IChatRenderExtension (an optional chat mod).
package acs.tabbychat.api;

public interface IChatRenderExtension extends IChatExtension {
    void drawScreen(int mouseX, int mouseY, float partialTick);
}
