// Stand-in for FineChatty's TCSettingSlider (an optional chat mod): a value between min and max with
// its label (the translated category.property), its place, colour and units; a click on it sets the
// value from the click's place along it, as a slider does.
package acs.tabbychat.settings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.resources.I18n;

public class TCSettingSlider extends GuiButton {
    public String description;
    public int buttonColor = 0xFFFFFFFF;
    public String units = "%";
    private final float min;
    private final float max;
    private int labelX;
    private float value;

    public TCSettingSlider(Float value, String property, String category, int id, float min, float max) {
        super(id, 0, 0, "");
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

    public void setValue(Float value) { this.value = value; }

    public Object getValue() { return value; }

    /** The label, the track with the knob at the value, and the value with its units. */
    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        mc.field_71466_p.func_78261_a(description, labelX, field_146129_i + 2, buttonColor);
        int knob = field_146128_h + Math.round((value - min) / (max - min) * (field_146120_f - 8));
        func_73734_a(field_146128_h, field_146129_i, field_146128_h + field_146120_f, field_146129_i + field_146121_g, 0xFF606060);
        func_73734_a(knob, field_146129_i, knob + 8, field_146129_i + field_146121_g, 0xFFC0C0C0);
        mc.field_71466_p.func_78261_a(Math.round(value) + units, field_146128_h + 2, field_146129_i + 2, 0xE0E0E0);
    }

    /** A click on the slider sets the value from its place: the track runs 4 in from each end. */
    @Override
    public boolean func_146116_c(Minecraft mc, int x, int y) {
        if (!super.func_146116_c(mc, x, y)) return false;
        float at = Math.max(0F, Math.min(1F, (x - field_146128_h - 4) / (float) (field_146120_f - 8)));
        value = min + at * (max - min);
        return true;
    }
}
