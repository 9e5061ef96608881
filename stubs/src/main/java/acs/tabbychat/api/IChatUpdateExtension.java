// Stand-in for FineChatty's IChatUpdateExtension (an optional chat mod).
package acs.tabbychat.api;

import net.minecraft.client.gui.GuiScreen;

public interface IChatUpdateExtension extends IChatExtension {
    void initGui(GuiScreen screen);

    void updateScreen();

    void onGuiClosed();
}
