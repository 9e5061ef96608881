package su.fm.finemoji.client.items;

import acs.tabbychat.core.GuiChatTC;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.ReflectionHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.oredict.OreDictionary;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

import su.fm.finemoji.Finemoji;
import su.fm.finemoji.client.registry.EmojiRegistry;

/**
 * Puts the icon of the item under the cursor into the chat on Ctrl + the bound key.
 */
public final class ItemIconKey {

	/**
	 * The default key is I. frame() also requires Ctrl.
	 */
	public static final KeyBinding KEY = new KeyBinding("Иконка предмета в чат (Ctrl + клавиша над предметом)",
		Keyboard.KEY_I, "Finemoji");

	private static final ItemIconKey INSTANCE = new ItemIconKey();

	/** For how long the hint hangs after the refusal. */
	private static final long HINT_MS = 2500L;

	/** Text fields of each screen class, found by reflection. */
	private static final Map<Class<?>, List<Field>> textFields = new HashMap<>();

 	/** The client thread, so tooltip events from other threads are ignored. */
 	private static Thread clientThread;

    /** Whether the key combination was down during the last frame. */
    private static boolean keyWasDown;

	/** The stack of the last tooltip drawn during the current frame. */
	private static ItemStack tooltipStack;
	
	/** Whether a screen is being drawn right now. */
	private static boolean drawing;

	/** The tag to insert on the next tick. */
	private static String pending;

	/** The hint of the refusal over the cursor, or null. */
	private static String hint;

	/**
	 * The time of show(), in milliseconds. The hint's age is measured from it.
	 */
	private static long hintAt;

	/**
	 * The cursor in scaled GUI coordinates at the time of show(), with y counted from the top.
	 */
	private static int hintX;

	private static int hintY;

	/** "theSlot" of GuiContainer, in terms of any mapping. */
	private static Field hoveredSlot;

	/** The hovered slot field was not found; it is not looked up again. */
	private static boolean hoveredSlotMissing;

	/** NEI's lookup of the stack under the cursor, or null. */
	private static Method neiStack;

	private static Method neiFocused;

	private static final List<Field> neiFields = new ArrayList<>();

	private static Method neiFieldFocused;

	/**
	 * NEI is looked up once per session, even if it is absent or the lookup throws.
	 */
	private static boolean neiLooked;

	private ItemIconKey() {}

	/**
	 * Must be called on the client thread, since tooltips from any other thread are dropped.
	 */
	public static void open() {
		clientThread = Thread.currentThread();
		MinecraftForge.EVENT_BUS.register(INSTANCE);
	}

	@SubscribeEvent
	public void onDrawPre(GuiScreenEvent.DrawScreenEvent.Pre event) {
		// Cleared each frame so a tooltip from an earlier frame is never used.
		tooltipStack = null;
		drawing = true;
	}

	@SubscribeEvent
	public void onTooltip(ItemTooltipEvent event) {
		if (drawing && event.itemStack != null && Thread.currentThread() == clientThread) {
			tooltipStack = event.itemStack;
		}
	}

	@SubscribeEvent
	public void onDrawPost(GuiScreenEvent.DrawScreenEvent.Post event) {
		drawing = false;
	}

	public static void frame() {
		final Minecraft mc = Minecraft.func_71410_x();
		if (hint != null) {
			drawHint();
		}
        // only the moment Ctrl + the key goes down counts, holding it does nothing more.
        final int code = KEY.func_151463_i();
        // A code outside 1..255 never counts, so isKeyDown is only asked about keyboard keys.
        final boolean down = code > 0 && code < 256 && Keyboard.isKeyDown(code) && GuiScreen.func_146271_m();
        final boolean pressed = down && !keyWasDown;
        // This is updated even without a player, so the key must be released before it can trigger
        // again.
        keyWasDown = down;
        if (pressed && mc.field_71439_g != null) {
            press(mc);
        }
	}

	public static void tick() {
		final String token = pending;
		// Cleared before inserting, so a failing insert is not retried on every tick.
		pending = null;
		final Minecraft mc = Minecraft.func_71410_x();
		if (token != null && mc.field_71439_g != null) {
			insert(mc, token);
		}
	}

	private static void press(Minecraft mc) {
		final GuiScreen screen = mc.field_71462_r;
        if (screen instanceof GuiChat || pending != null) {
            // nothing to do in the chat or while a tag is still waiting to be inserted.
            return;
        }
		if (screen == null) {
			notice(mc, "Ctrl+" + GameSettings.func_74298_c(KEY.func_151463_i()) + " над предметом в инвентаре или в NEI вставляет его иконку в чат");
			return;
		}
		// a key typed into a text field is not a request for an icon.
		if (typing(screen)) {
			return;
		}
		final ItemStack stack = hovered(screen);
		if (stack == null || stack.func_77973_b() == null) {
			return;
		}
        final EmojiRegistry registry = EmojiRegistry.getInstance();
        if (!registry.itemsEnabled()) {
            show("На этом сервере нет иконок предметов в чате");
            return;
        }
        if (!registry.itemsAllowed()) {
            show("Нет права вставлять иконки предметов");
            return;
        }
        final String token = token(stack);
        if (token == null) {
            show("Этот предмет нельзя вставить иконкой");
            return;
        }
        // Only one tag waits at a time, and press() ignores the key until tick() takes it.
        pending = token;
	}

	/**
	 * The chat tag of the stack's item with its meta, or null if the id has characters a tag
	 * cannot hold, is too long, or has no definition.
	 */
	static String token(ItemStack stack) {
		final Item item = stack.func_77973_b();
		final Object name = Item.field_150901_e.func_148750_c(item);
		if (name == null) {
			return null;
		}
		String id = name.toString();
		for (int i = 0; i < id.length(); i++) {
			if (!ItemTokens.isIdChar(id.charAt(i))) {
				return null;
			}
		}
		// Characters are checked before the prefix is added, so "stone" becomes "minecraft:stone".
		if (id.indexOf(':') < 0) {
			id = "minecraft:" + id;
		}
		int meta = stack.func_77960_j();
		// Damage on a damageable item without subtypes is not a variant, so a worn sword gives the
		// bare id.
		if (meta == OreDictionary.WILDCARD_VALUE || meta < 0 || (!stack.func_77981_g() && stack.func_77984_f())) {
			meta = 0;
		}
		// Meta 14 on "minecraft:wool" gives "minecraft:wool:14".
		final String full = meta == 0 ? id : id + ':' + meta;
		if (full.length() > 90 || ItemTokens.definition(full) == null) {
			return null;
		}
		return ItemTokens.DELIMITER.getStart() + full + ItemTokens.DELIMITER.getEnd();
	}

	private static ItemStack hovered(GuiScreen screen) {
		if (screen instanceof GuiContainer) {
			final GuiContainer container = (GuiContainer) screen;
			// NEI's stack is checked first, then the hovered slot, then the tooltip stack. An
			// empty slot falls through to the tooltip.
			final ItemStack nei = neiStack(container);
			if (nei != null) {
				return nei;
			}
			final Slot slot = hoveredSlot(container);
			if (slot != null && slot.func_75216_d()) {
				return slot.func_75211_c();
			}
		}
		// otherwise the stack of the tooltip drawn during this frame.
		return tooltipStack;
	}

	private static void lookUpNei() {
		if (neiLooked) {
			return;
		}
		neiLooked = true;
		if (!Loader.isModLoaded("NotEnoughItems")) {
			return;
		}
		try {
			neiStack = Class.forName("codechicken.nei.guihook.GuiContainerManager")
				.getMethod("getStackMouseOver", GuiContainer.class);
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			Finemoji.LOG.info("[Finemoji] NEI has no getStackMouseOver, items of its panels are taken from tooltips");
		}
		try {
			final Class<?> layout = Class.forName("codechicken.nei.LayoutManager");
			neiFocused = layout.getMethod("getInputFocused");
			final Class<?> textField = Class.forName("codechicken.nei.TextField");
			neiFieldFocused = textField.getMethod("focused");
			for (Field field : layout.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) && textField.isAssignableFrom(field.getType())) {
					neiFields.add(field);
				}
			}
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			Finemoji.LOG.info("[Finemoji] NEI text fields not found: " + e);
		}
	}

	private static ItemStack neiStack(GuiContainer container) {
		lookUpNei();
		if (neiStack == null) {
			return null;
		}
		try {
			return (ItemStack) neiStack.invoke(null, container);
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			return null;
		}
	}

	/** The slot under the cursor by the field of GuiContainer, or null. */
	private static Slot hoveredSlot(GuiContainer container) {
		if (hoveredSlot == null && !hoveredSlotMissing) {
			try {
				// Looked up once. A failure sets hoveredSlotMissing and stops further tries.
				hoveredSlot = ReflectionHelper.findField(GuiContainer.class, "theSlot", "field_147006_u");
			} catch (RuntimeException e) {
				hoveredSlotMissing = true;
			}
		}
		try {
			return hoveredSlot == null ? null : (Slot) hoveredSlot.get(container);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * Whether a text field of NEI or of the screen has focus, so the key is being typed.
	 */
	private static boolean typing(GuiScreen screen) {
		lookUpNei();
		// NEI's own input focus and text fields.
		if (neiFocused != null) {
			try {
				if (neiFocused.invoke(null) != null) {
					return true;
				}
			} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			}
		}
		for (Field field : neiFields) {
			try {
				final Object value = field.get(null);
				// neiFieldFocused is set whenever neiFields holds anything, because the fields are
				// collected after it is found.
				if (value == null || !Boolean.TRUE.equals(neiFieldFocused.invoke(value))) {
					continue;
				}
				return true;
			} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			}
		}
		// The fields are cached per screen class. The walk stops before GuiScreen, so that class's
		// own fields are not scanned.
		List<Field> fields = textFields.get(screen.getClass());
		if (fields == null) {
			fields = new ArrayList<>();
			for (Class<?> c = screen.getClass(); c != null && c != GuiScreen.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					final Class<?> type = field.getType();
					if (GuiTextField.class.isAssignableFrom(type)
						|| (type.getName().startsWith("codechicken.nei.") && hasFocused(type))) {
						try {
							field.setAccessible(true);
							fields.add(field);
						} catch (RuntimeException e) {
							// an inaccessible field is skipped.
						}
					}
				}
			}
			textFields.put(screen.getClass(), fields);
		}
		for (Field field : fields) {
			try {
				final Object value = field.get(screen);
				if (value instanceof GuiTextField) {
					if (((GuiTextField) value).func_146206_l()) {
						return true;
					}
				} else if (value != null && Boolean.TRUE.equals(value.getClass().getMethod("focused").invoke(value))) {
					return true;
				}
			} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
				// the value's type has no usable focused().
			}
		}
		return false;
	}

	private static boolean hasFocused(Class<?> type) {
		try {
			return type.getMethod("focused").getReturnType() == boolean.class;
		} catch (NoSuchMethodException | LinkageError | RuntimeException e) {
			return false;
		}
	}

	private static void insert(Minecraft mc, String token) {
		// If FineChatty fails, the game's own chat is opened instead.
		if (Loader.isModLoaded("finechatty")) {
			try {
				GuiChatTC.insertLink(mc, token);
				return;
			} catch (LinkageError | RuntimeException e) {
				Finemoji.LOG.warn("[Finemoji] FineChatty did not take the item icon, the game's chat does", e);
			}
		}
        // the container is closed before the chat opens.
		if (mc.field_71462_r instanceof GuiContainer) {
			mc.field_71439_g.func_71053_j();
		}
		// The trailing space lets typing continue after the tag.
		mc.func_147108_a(new GuiChat(token + ' '));
	}

	/** Shows the hint of the refusal next to the mouse cursor. */
	private static void show(String text) {
		final Minecraft mc = Minecraft.func_71410_x();
		final ScaledResolution res = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
		hint = text;
		hintAt = System.currentTimeMillis();
		// LWJGL counts y from the bottom, so it is flipped, and Math.max guards a zero-size
		// window. For example, on a 1920x1080 display scaled to 960x540, a mouse at (400, 200)
		// gives hintX 200 and hintY 540-100-1 = 439.
		hintX = Mouse.getX() * res.func_78326_a() / Math.max(1, mc.field_71443_c);
		hintY = res.func_78328_b() - Mouse.getY() * res.func_78328_b() / Math.max(1, mc.field_71440_d) - 1;
	}

	/**
	 * Draws the hint above the screen, fading it out during its last 400 ms, and drops it
	 * once it has expired or the screen has closed.
	 */
	private static void drawHint() {
		final long age = System.currentTimeMillis() - hintAt;
		final Minecraft mc = Minecraft.func_71410_x();
		if (age > HINT_MS || mc.field_71462_r == null) {
			hint = null;
			return;
		}
		// The hint is fully opaque for the first 2100 ms and then fades linearly: at 2300 ms alpha
		// is 200/400 = 0.5.
		final float alpha = age < HINT_MS - 400 ? 1f : (HINT_MS - age) / 400f;
		final FontRenderer font = mc.field_71466_p;
		final ScaledResolution res = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
		final int w = font.func_78256_a(hint) + 8;
		final int h = 14;
		final int x = Math.max(2, Math.min(hintX + 6, res.func_78326_a() - w - 2));
		final int y = Math.max(2, Math.min(hintY - h - 6, res.func_78328_b() - h - 2));
		// At 0.5 the box alpha is 120 and the text alpha is 128. Neither goes below 4.
		final int a = Math.max(4, Math.round(alpha * 240));
		// drawn over everything on the screen, without depth test or item lighting.
		mc.field_71460_t.func_78478_c();
		GL11.glPushMatrix();
		// The hint is lifted to z 500 so it is drawn above items already on screen.
		GL11.glTranslatef(0f, 0f, 500f);
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		RenderHelper.func_74518_a();
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glColor4f(1f, 1f, 1f, 1f);
		Gui.func_73734_a(x, y, x + w, y + h, (a << 24) | 0x1A0D0D);
		Gui.func_73734_a(x, y, x + w, y + 1, (a << 24) | 0xC04040);
		GL11.glEnable(GL11.GL_BLEND);
		OpenGlHelper.func_148821_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
		font.func_78261_a(hint, x + 4, y + 3, (Math.max(4, Math.round(alpha * 255)) << 24) | 0xFF7070);
		GL11.glDisable(GL11.GL_BLEND);
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		GL11.glColor4f(1f, 1f, 1f, 1f);
		GL11.glPopMatrix();
	}

	private static void notice(Minecraft mc, String text) {
		// With no in-game GUI, the notice is dropped.
		if (mc.field_71456_v == null) {
			return;
		}
		mc.field_71456_v.func_146158_b().func_146227_a(new ChatComponentText(text)
			.func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.GRAY)));
	}
}
