// Stand-in for FineChatty's TCSettingsGUI (an optional chat mod): one tab of its settings, which joins
// the tabs on creation; rowY gives a row's y, and the tab draws its name and its settings.
package acs.tabbychat.gui;

import acs.tabbychat.core.TabbyChat;

import net.minecraft.client.gui.GuiScreen;

import java.util.List;
import java.util.Properties;

public class TCSettingsGUI extends GuiScreen {
    public String propertyPrefix = "settings";
    public String name = "";
    public int bgcolor = 0x66A5E7E4;

    public TCSettingsGUI(TabbyChat tc) { tc.tabs.add(this); }

    public int rowY(int row) { return (field_146295_m - 180) / 2 + 4 + row * 22; }

    public void defineDrawableSettings() {}

    public void initDrawableSettings() {}

    public Properties loadSettingsFile() { return new Properties(); }

    public void saveSettingsFile() {}

    /** The settings this tab draws. */
    public List<Object> settings() { return field_146292_n; }

    @Override
    public void func_73866_w_() {
        defineDrawableSettings();
        initDrawableSettings();
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_73734_a((field_146294_l - 300) / 2, (field_146295_m - 180) / 2, (field_146294_l + 300) / 2, (field_146295_m + 180) / 2, bgcolor);
        field_146297_k.field_71466_p.func_78261_a(name, (field_146294_l - 300) / 2 + 5, (field_146295_m - 180) / 2 + 4, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
