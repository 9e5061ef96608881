// Stand-in for FineChatty's IChatMouseExtension (an optional chat mod).
package acs.tabbychat.api;

import net.minecraft.client.gui.GuiButton;

public interface IChatMouseExtension extends IChatExtension {
    boolean mouseClicked(int mouseX, int mouseY, int button);

    boolean actionPerformed(GuiButton button);

    void handleMouseInput();

    /** The wheel, at the cursor in window pixels. */
    boolean handleMouseScroll(int mouseX, int mouseY, int scroll);
}
