/*
 * Adds a Finemoji tab to the TabbyChat settings menu with a single icon-size slider. The static
 * make() builds the tab only once, and only after TabbyChat has an instance. The slider never
 * reads or writes TabbyChat's own properties. It is filled from ChatEmojiUi.settings() when the
 * tab loads, and written back to the Finemoji config on save.
 */
package su.fm.finemoji.client.integration.tabbychat;

import acs.tabbychat.core.TabbyChat;
import acs.tabbychat.gui.TCSettingsGUI;
import acs.tabbychat.settings.TCSettingSlider;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Properties;

import net.minecraft.client.resources.I18n;

import su.fm.finemoji.client.gui.ChatEmojiUi;
import su.fm.finemoji.client.gui.settings.EmojiGuiSettings;

/**
 * The Finemoji tab of the TabbyChat settings menu, with one setting: the size of the icons.
 */
@SideOnly(Side.CLIENT)
public class FinemojiSettingsTab extends TCSettingsGUI {

	/** Id of the icon size slider. */
	private static final int ICON_SIZE_ID = 9701;

	/** Whether the tab has been created already. */
	private static boolean made;

    private final TCSettingSlider iconSize;

	private FinemojiSettingsTab(TabbyChat tc) {
        super(tc);
        this.propertyPrefix = "settings.finemoji";
        // Starts at 12 and is limited to 8 to 24, the same range saveSettingsFile clamps to.
        this.iconSize = new TCSettingSlider(12f, "iconSize", this.propertyPrefix, ICON_SIZE_ID, 8f, 24f);
        this.name = I18n.func_135052_a("settings.finemoji.name");
        this.bgcolor = 0x66E0A040;
        // The slider must exist before these two calls. loadSettingsFile then replaces the default
        // 12 with the stored size.
        this.defineDrawableSettings();
        this.loadSettingsFile();
    }

	static void make() {
		// If TabbyChat has no instance yet, made stays false, so a later call tries again.
		if (made || TabbyChat.getInstance() == null) {
			return;
		}
		made = true;
		new FinemojiSettingsTab(TabbyChat.getInstance());
	}

    @Override
    public void defineDrawableSettings() {
        this.field_146292_n.add(this.iconSize);
    }

    @Override
    public void initDrawableSettings() {
        // Centres a 300-wide panel and indents it by 55. With a width of 500: (500 - 300) / 2 + 55
        // = 155.
        final int col1x = (this.field_146294_l - 300) / 2 + 55;
        this.iconSize.setLabelLoc(col1x);
        this.iconSize.setButtonLoc(col1x + 5 + this.field_146297_k.field_71466_p.func_78256_a(this.iconSize.description), this.rowY(1)); // 5 width space.
        // 0x66E0A040 masks to 0x00E0A040, and subtracting 0x01000000 wraps the int to 0xFFE0A040:
        // the tab colour, fully opaque.
        this.iconSize.buttonColor = (this.bgcolor & 0x00FFFFFF) - 0x01000000;
        this.iconSize.units = " px";
    }

    /** Draws three hint lines below the slider. */
    @Override
    public void func_73863_a(int mx, int my, float partialTicks) {
        // The tab is drawn first so the hints land on top of it.
        super.func_73863_a(mx, my, partialTicks);
        final int col1x = (this.field_146294_l - 300) / 2 + 55;
		for (int i = 1; i <= 3; i++) {
			// The three lines sit at rowY(2) + 4, + 14 and + 24, in grey.
			this.field_146297_k.field_71466_p.func_78261_a(I18n.func_135052_a("settings.finemoji.hint" + i),
				col1x, this.rowY(2) + 4 + (i - 1) * 10, 0x909090);
		}
    }

    @Override
    public Properties loadSettingsFile() {
        this.iconSize.setValue((float) ChatEmojiUi.settings().iconSize);
        return new Properties(); // the setting lives in the Finemoji config, not in TabbyChat's file.
    }

    @Override
    public void saveSettingsFile() {
        final EmojiGuiSettings settings = ChatEmojiUi.settings();
        // Rounds, then clamps to 8..24. For example, 15.6 becomes 16.
        settings.iconSize = Math.max(8, Math.min(24, Math.round((Float) this.iconSize.getValue())));
        settings.save(ChatEmojiUi.configDir());
    }
}
