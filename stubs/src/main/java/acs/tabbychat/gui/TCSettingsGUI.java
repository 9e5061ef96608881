// Stand-in for FineChatty's TCSettingsGUI (an optional chat mod): one tab of its settings screen, which
// joins the tabs on creation. Open, it draws its box, the names of all tabs on its left (its own
// lit) and the settings it defined, which take clicks; rowY gives a row's y.
package acs.tabbychat.gui;

import acs.tabbychat.core.TabbyChat;

import net.minecraft.client.gui.GuiScreen;

import java.util.Properties;

public class TCSettingsGUI extends GuiScreen {
    public String propertyPrefix = "settings";
    public String name = "";
    public int bgcolor = 0x66A5E7E4;
    private final TabbyChat tc;

    public TCSettingsGUI(TabbyChat tc) {
        this.tc = tc;
        tc.tabs.add(this);
    }

    public int rowY(int row) { return (field_146295_m - 180) / 2 + 4 + row * 22; }

    public void defineDrawableSettings() {}

    public void initDrawableSettings() {}

    public Properties loadSettingsFile() { return new Properties(); }

    public void saveSettingsFile() {}

    @Override
    public void func_73866_w_() {
        defineDrawableSettings();
        initDrawableSettings();
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        int left = (field_146294_l - 300) / 2;
        func_73734_a(left, (field_146295_m - 180) / 2, left + 300, (field_146295_m + 180) / 2, bgcolor);
        for (int i = 0; i < tc.tabs.size(); i++) {
            TCSettingsGUI tab = tc.tabs.get(i);
            field_146297_k.field_71466_p.func_78261_a(tab.name, left + 5, rowY(i) + 2, tab == this ? 0xFFFFFF : 0x909090);
        }
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
