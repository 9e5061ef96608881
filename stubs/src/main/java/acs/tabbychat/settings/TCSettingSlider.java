// Stand-in for FineChatty's TCSettingSlider (an optional chat mod): a value between min and max with
// its label (the translated category.property), its place, colour and units.
package acs.tabbychat.settings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.resources.I18n;

public class TCSettingSlider extends GuiButton {
    public String description;
    public int buttonColor = 0xFFFFFFFF;
    public String units = "%";
    public final String property;
    private final float min;
    private final float max;
    private int labelX;
    private float value;

    public TCSettingSlider(Float value, String property, String category, int id, float min, float max) {
        super(id, 0, 0, "");
        this.property = property;
        this.min = min;
        this.max = max;
        this.value = value;
        this.description = I18n.func_135052_a(category + "." + property.toLowerCase());
        this.field_146120_f = 100;
        this.field_146121_g = 11;
    }

    public void setLabelLoc(int x) { this.labelX = x; }

    public void setButtonLoc(int x, int y) {
        this.field_146128_h = x;
        this.field_146129_i = y;
    }

    public void setValue(Float value) { this.value = Math.max(min, Math.min(max, value)); }

    public Object getValue() { return value; }

    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        mc.field_71466_p.func_78261_a(description, labelX, field_146129_i + 2, buttonColor);
        field_146126_j = Math.round(value) + units;
        super.func_146112_a(mc, mouseX, mouseY);
    }
}
