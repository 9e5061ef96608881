/*
 * Draws and drives an emoji picker panel that either floats at a user-chosen rectangle or docks
 * beside the chat window. The panel delegates the grid, scrollbar, category sidebar, checkboxes
 * and context menu to helper objects. updateScreenResolution must run first, because most methods
 * do nothing while no resolution is known. Every bounds change goes through recalculateLayout,
 * which resizes the content area and scrollbar and moves the checkboxes. drawScreen runs each
 * frame to follow the chat, advance the open/close fade and render, while the mouse, wheel and key
 * handlers route input and give an open context menu the first claim. Picking an emoji writes
 * delimiter-wrapped text into the chat target and records it in the settings' recent list.
 */
package su.fm.finemoji.client.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureManager;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

import su.fm.finemoji.Finemoji;
import su.fm.finemoji.client.config.EcoModeConfig;
import su.fm.finemoji.client.data.EmojiDelimiter;
import su.fm.finemoji.client.gui.input.ChatInputTarget;
import su.fm.finemoji.client.gui.layout.EmojiGuiLayout;
import su.fm.finemoji.client.gui.settings.EmojiGuiSettings;
import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.client.registry.EmojiRegistry;

public class EmojiPanel {

	/**
	 * Shared, mutable settings: window rectangle, docked flag, open flag and eco mode are read
	 * from here and written back, and are persisted only through settings.save(configDir).
	 */
	private EmojiGuiSettings settings;
	private ScaledResolution scaledResolution;
	private TextureManager textureManager;
	/**
	 * Stays null until setConfigDir is called; every save below is skipped while it is null, so
	 * changes then live only in memory.
	 */
	private File configDir;
	/**
	 * Current panel rectangle in GUI units. While floating it is copied from settings and clamped;
	 * while docked dockBounds recomputes it from the chat every frame.
	 */
	private int panelX, panelY, panelWidth, panelHeight;
	private ContentArea contentArea;
	private SimpleScrollBar scrollBar;
	private EmojiGuiLayout layout;
	private EcoModeCheckbox ecoModeCheckbox;
	private final DockCheckbox dockCheckbox = new DockCheckbox();
	private final CategorySidebar sidebar = new CategorySidebar();

	// open/close fade-and-rise animation
	private float appear;
	/**
	 * Zero means there is no previous frame, so the next drawScreen uses a fixed 16 ms step
	 * instead of a real time delta.
	 */
	private long lastFrame;
	/**
	 * appear moves 0→1 over this many ms of frame time; a 16 ms frame adds 16/140 ≈ 0.114.
	 */
	private static final float APPEAR_MS = 140f;
	/**
	 * At appear 0 the panel is drawn this many pixels low: shift = (1 - eased) * 6.
	 */
	private static final float RISE = 6f;

	private ChatInputTarget chatInputTarget;
	private boolean isOpen;
	private boolean isDragging;
	private boolean isResizing;
	private int lastMouseX, lastMouseY;
	/**
	 * Static, so the scroll position survives closing and reopening and is shared by every panel
	 * instance; open restores it only when it is above 0.
	 */
	private static int sessionScrollOffset = 0;
	/**
	 * The grip is a 5x5 box whose corner sits 3 px inside the panel's top-left corner.
	 */
	private static final int RESIZE_HANDLE_SIZE = 5;
	private static final int RESIZE_HANDLE_OFFSET = 3;
	/**
	 * Enforced both by clampBounds and by the delta limits in the resize branch of mouseMoved.
	 */
	private static final int MIN_WIDTH = 120;
	private static final int MIN_HEIGHT = 100;
	private static final int BACKGROUND_COLOR = 0x000000;
	/**
	 * Shifted into the top byte (128 << 24) before the background colour is chosen.
	 */
	private static final int BACKGROUND_ALPHA = 128;
	private static final int BORDER_COLOR = 0x000000;
	private static final int BORDER_ALPHA = 150;
	private static final int RESIZE_HANDLE_COLOR = 0x1A1A1A;
	private static final int RESIZE_HANDLE_HOVER_COLOR = 0x30D8D9;

	/**
	 * Builds the helpers and wires two callbacks: a clicked emoji goes to insertEmoji, and any
	 * content scroll change is pushed to the scrollbar. Real bounds arrive only with
	 * updateScreenResolution; until then the content area keeps its 150x100 starting size.
	 */
	public EmojiPanel(EmojiGuiSettings settings, TextureManager textureManager) {
		this.settings = settings;
		this.textureManager = textureManager;
		this.isOpen = settings.isOpen;
		this.isDragging = false;
		this.isResizing = false;
		// Applied to the class before the content area is built, so later cellStep() calls use the
		// configured icon size.
		ContentArea.setEmojiSize(settings.iconSize);
		this.layout = new EmojiGuiLayout();
		this.contentArea = new ContentArea(MIN_WIDTH + 30, MIN_HEIGHT);
		this.scrollBar = new SimpleScrollBar(0, 0, 100);
		this.ecoModeCheckbox = new EcoModeCheckbox(0, 0);
		contentArea.setSettings(settings);
		contentArea.setEmojiClickListener(this::insertEmoji);
		contentArea.setScrollBarUpdateListener(
				() -> scrollBar.setScrollState(contentArea.getScrollOffset(), contentArea.getMaxScroll()));
	}

	public void updateScreenResolution(ScaledResolution scaledResolution) {
		this.scaledResolution = scaledResolution;
		updatePanelBounds();
	}

	/**
	 * A no-op until a resolution is known. Clamped values are written only to the panel fields;
	 * settings keep their stored rectangle until a drag or resize ends.
	 */
	private void updatePanelBounds() {
		if (scaledResolution == null) {
			return;
		}
		int screenWidth = scaledResolution.func_78326_a();
		int screenHeight = scaledResolution.func_78328_b();
		if (settings.docked) {
			dockBounds();
		} else {
			panelX = settings.windowX;
			panelY = settings.windowY;
			panelWidth = settings.windowWidth;
			panelHeight = settings.windowHeight;
			clampBounds(screenWidth, screenHeight);
		}
		recalculateLayout();
	}

	/**
	 * Turns the panel rectangle into child geometry. The checkbox row is anchored to the right
	 * edge: eco at width-8, dock 8 px further left, and the search lens at width-27 (see
	 * searchIconX).
	 */
	private void recalculateLayout() {
		Set<String> emptySet = new HashSet<>();
		// The panel rectangle is the only real input here; the list, both counts and the set are
		// empty.
		layout.recalculate(panelX, panelY, panelWidth, panelHeight,
				new ArrayList<>(), 0, 0, emptySet);
		int contentWidth = layout.content.width;
		int contentHeight = layout.content.height;
		contentArea.updateDimensions(contentWidth, contentHeight);
		contentArea.setViewportHeight(contentHeight);
		scrollBar.updateDimensions(layout.scrollBar.x, layout.scrollBar.y, layout.scrollBar.height);
		// The content height may have changed, which changes the maximum scroll, so the scrollbar
		// is resynced after the resize.
		scrollBar.setScrollState(contentArea.getScrollOffset(), contentArea.getMaxScroll());
		int checkboxX = panelX + panelWidth - 8;
		int checkboxY = panelY + 3;
		ecoModeCheckbox.setPosition(checkboxX, checkboxY);
		dockCheckbox.setPosition(checkboxX - 8, checkboxY);
	}

	// how wide the panel is when docked to the chat: nine emoji columns,
	// padding and the sidebar
	private static int dockedWidth() {
		// Nine cells of cellStep() minus 1, plus 6 padding, the sidebar width and 5 more. With a
		// step of 18 the grid part is 161 px.
		int gridWidth = 9 * ContentArea.cellStep() - 1;
		return gridWidth + 6
				+ EmojiGuiLayout.getSideBarWidth() + 3 + 2;
	}

	// places the panel just right of the chat window's rectangle, clamped to
	// the screen
	private void dockBounds() {
		// Read as x, y, width, height: chat[0] + chat[2] is the chat's right edge.
		int[] chat = ChatWindow.bounds(scaledResolution);
		int screenWidth = scaledResolution.func_78326_a();
		int screenHeight = scaledResolution.func_78328_b();
		panelWidth = dockedWidth();
		// compact: sit flush against the chat and start one header band above
		// its top band. Otherwise overlap the chat's edges by 1px on each side.
		int x, y, h;
		if (compact()) {
			int band = ChatWindow.band(scaledResolution);
			x = chat[0] + chat[2];
			// The panel top sits one header band above the chat's first band, and h is chosen so
			// that y + h = chat[1] + chat[3], which keeps both bottoms aligned.
			y = chat[1] + band - headerBand();
			h = chat[3] - band + headerBand();
		} else {
			// Spans from chat[1]-1 to chat[1]+chat[3]+1, starting one pixel right of the chat.
			x = chat[0] + chat[2] + 1;
			y = chat[1] - 1;
			h = chat[3] + 2;
		}
		// Height is kept between 40 and screenHeight-4. Position is clamped to the screen, and the
		// outer max(0, …) wins when the panel is larger than the screen.
		panelHeight = Math.max(40, Math.min(h, screenHeight - 4));
		panelX = Math.max(0, Math.min(x, screenWidth - panelWidth));
		panelY = Math.max(0, Math.min(y, screenHeight - panelHeight));
	}

	// height of the search header band, in GUI units
	private static int headerBand() {
		// Same value as searchAreaHeight in drawLayoutSeparators: the search field plus its 1 px
		// separator.
		return EmojiGuiLayout.getSearchFieldHeight() + 1;
	}

	// true when the chat window uses its compact layout
	private boolean compact() {
		return scaledResolution != null && ChatWindow.compact(scaledResolution);
	}

	// fade of the resize handle, dock toggle and search lens: shown while the
	// panel is hovered, searched, dragged or resized, faded out otherwise
	private float controlsShown = 0f;
	/**
	 * Zero makes the first call use dt = 1000, so controlsShown snaps straight to 0 or 1.
	 */
	private long controlsFrame = 0;
	// magnifier geometry, in GUI pixels: the 7x7 lens glyph and the margin
	// around the search field
	private static final int SEARCH_ICON = 7;
	private static final int SEARCH_MARGIN = 15;
	// the inline search field
	private boolean searchOpen;
	private boolean searchFocused;

	private float controlsAlpha(int mouseX, int mouseY) {
		long now = Motion.now();
		// The fade takes 120 ms and each step is capped at 100 ms; a 60 ms frame moves it by 0.5.
		float dt = controlsFrame == 0 ? 1000f : Math.min(100f, now - controlsFrame);
		controlsFrame = now;
		boolean wanted = isMouseOverPanel(mouseX, mouseY) || searchOpen || isDragging || isResizing;
		controlsShown = Math.max(0f, Math.min(1f, controlsShown + (wanted ? dt : -dt) / 120f));
		return controlsShown;
	}

	// the search text: empty shows every emoji, anything typed filters them
	private String searchText = "";

	/**
	 * Sits 27 px in from the right edge: the eco box is at -8, the dock box at -16, and the lens
	 * 11 px further left.
	 */
	private int searchIconX() {
		// left of the dock checkbox, clear of the eco checkbox at the right edge
		return panelX + panelWidth - 8 - 8 - 11;
	}

	private int searchIconY() {
		return panelY + 3;
	}

	/**
	 * The hit box is the 7x7 glyph widened by 1 px on each side, 9x9 in all.
	 */
	private boolean overSearchIcon(int mouseX, int mouseY) {
		return mouseX >= searchIconX() - 1 && mouseX < searchIconX() + SEARCH_ICON + 1
				&& mouseY >= searchIconY() - 1 && mouseY < searchIconY() + SEARCH_ICON + 1;
	}

	// the field stretches from the left margin to just left of the
	// magnifier, in the search band only
	private int fieldLeft() {
		return panelX + SEARCH_MARGIN;
	}

	private int fieldRight() {
		// Keeps the field at least 20 px wide when a narrow panel pushes the lens toward the left
		// margin.
		return Math.max(fieldLeft() + 20, searchIconX() - SEARCH_MARGIN);
	}

	private boolean overSearchField(int mouseX, int mouseY) {
		// The vertical band runs from panelY+1 to panelY+12, inside the header.
		return mouseX >= fieldLeft() && mouseX < fieldRight()
				&& mouseY >= panelY + 1 && mouseY < panelY + 13;
	}

	/**
	 * Draws the lens pixel by pixel as a 5x5 ring with its corners cut, plus two diagonal pixels
	 * for the handle. It is highlighted while the field is open or the lens is hovered.
	 */
	private void drawSearchIcon(int mouseX, int mouseY) {
		int x = searchIconX();
		int y = searchIconY();
		int color = searchOpen || overSearchIcon(mouseX, mouseY) ? 0xFFFFFFA0 : 0xFFC0C0C0;
		drawFilledRectARGB(x + 1, y, x + 4, y + 1, color);
		drawFilledRectARGB(x, y + 1, x + 1, y + 4, color);
		drawFilledRectARGB(x + 4, y + 1, x + 5, y + 4, color);
		drawFilledRectARGB(x + 1, y + 4, x + 4, y + 5, color);
		drawFilledRectARGB(x + 5, y + 5, x + 6, y + 6, color);
		drawFilledRectARGB(x + 6, y + 6, x + 7, y + 7, color);
	}

	// the open field: a dark strip in the search band with an underline that
	// brightens while typing
	private void drawSearchField(int mouseX, int mouseY) {
		// searchOpen is recomputed here every frame and read by searchClicked and controlsAlpha,
		// so an empty, unfocused field closes as soon as the mouse leaves both the lens and the
		// field.
		boolean wanted = searchFocused || !searchText.isEmpty() || overSearchIcon(mouseX, mouseY)
				|| (searchOpen && overSearchField(mouseX, mouseY));
		// A closed panel always forces the field shut.
		searchOpen = wanted && isOpen;
		if (!searchOpen) {
			return;
		}
		FontRenderer font = Minecraft.func_71410_x().field_71466_p;
		int left = fieldLeft();
		int right = fieldRight();
		int top = panelY + 2;
		drawFilledRectARGB(left, top, right, top + 10, searchFocused ? 0xC0101010 : 0x90101010);
		drawFilledRectARGB(left, top + 10, right, top + 11, searchFocused ? 0xFFA5E7E4 : 0x60FFFFFF);
		// drawFilledRectARGB leaves texturing on, but blending is re-enabled here for the text.
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		// An empty, unfocused field shows grey placeholder text. Once focused it shows the real
		// (possibly empty) text with a caret.
		String shown = searchText.isEmpty() && !searchFocused ? "Поиск" : searchText;
		int color = searchText.isEmpty() && !searchFocused ? 0x808080 : 0xE0E0E0;
		// The text is fitted to the field width less 6 px before drawing.
		String fitted = font.func_78262_a(shown, right - left - 6, true);
		font.func_78261_a(fitted, left + 2, top + 1, Motion.text(color));
		// The caret blinks by the parity of now/500: 500 ms shown, 500 ms hidden.
		if (searchFocused && Motion.now() / 500 % 2 == 0) {
			int caret = left + 2 + font.func_78256_a(fitted);
			drawFilledRectARGB(caret, top + 1, caret + 1, top + 9, 0xFFE0E0E0);
		}
	}

	// mouse: clicking the lens or the open field focuses it; clicking anywhere
	// else clears focus. Returns true when consumed
	private boolean searchClicked(int mouseX, int mouseY, int button) {
		// Only the left button focuses. Every other click, right clicks included, drops focus and
		// returns false so routing continues in mouseClicked.
		if (button == 0 && (overSearchIcon(mouseX, mouseY)
				|| (searchOpen && overSearchField(mouseX, mouseY)))) {
			searchFocused = true;
			searchOpen = true;
			return true;
		}
		// searchOpen is left alone here; the next drawSearchField decides whether the field stays
		// visible.
		searchFocused = false;
		return false;
	}

	// keyboard, only while focused: type to filter, Backspace erases, Enter
	// inserts the best match, Esc clears and unfocuses. True when consumed
	public boolean searchKey(char c, int code) {
		// Unfocused or closed: the key is not consumed, so it reaches the chat box.
		if (!searchFocused || !isOpen) {
			return false;
		}
		if (code == Keyboard.KEY_ESCAPE) {
			setSearch("");
			searchFocused = false;
			return true;
		}
		if (code == Keyboard.KEY_RETURN || code == Keyboard.KEY_NUMPADENTER) {
			// Only the top hit is inserted; with no hits the key is still consumed and nothing
			// happens.
			List<EmojiDefinition> found = EmojiHints.search(searchText, 1);
			if (!found.isEmpty()) {
				insertEmoji(found.get(0));
			}
			return true;
		}
		if (code == Keyboard.KEY_BACK) { // ctrl clears the line
			// With empty text Backspace is consumed without changing anything.
			if (!searchText.isEmpty()) {
				setSearch(GuiScreen.func_146271_m() ? "" : searchText.substring(0, searchText.length() - 1));
			}
			return true;
		}
		// Control characters below 32 and DEL skip this branch. The typed piece may be empty or
		// longer than one char, so the result is cut to 32: 31 chars plus a 2-char piece gives 33,
		// cut back to 32.
		if (c >= 32 && c != 127) {
			String typed = TypedText.of(c);
			if (!typed.isEmpty() && searchText.length() < 32) {
				String text = searchText + typed;
				setSearch(text.length() > 32 ? text.substring(0, 32) : text);
			}
			return true;
		}
		return code != Keyboard.KEY_F1; // F1 stays free, other keys stop here
	}

	/**
	 * Blank or whitespace-only text clears the filter (null); otherwise up to 400 hits are shown.
	 * The scroll returns to the top and the scrollbar is resynced, because the result count
	 * changes the content height.
	 */
	private void setSearch(String text) {
		searchText = text;
		contentArea.setSearch(text.trim().isEmpty() ? null : EmojiHints.search(text, 400));
		contentArea.recalculateLayout();
		contentArea.setScrollOffset(0);
		scrollBar.setScrollState(contentArea.getScrollOffset(), contentArea.getMaxScroll());
	}

	// follow the chat while docked: the panel re-anchors to it every frame.
	// Only rebuild the layout when the bounds changed.
	private void followChat() {
		// The old rectangle is kept so the layout is rebuilt only on a real change.
		int x = panelX;
		int y = panelY;
		int w = panelWidth;
		int h = panelHeight;
		dockBounds();
		if (x != panelX || y != panelY || w != panelWidth || h != panelHeight) {
			recalculateLayout();
		}
	}

	/**
	 * The minimum size is applied first, then the position is clamped so the right and bottom
	 * edges stay on screen; a panel wider than the screen gets x = 0.
	 */
	private void clampBounds(int screenWidth, int screenHeight) {
		panelWidth = Math.max(panelWidth, MIN_WIDTH);
		panelHeight = Math.max(panelHeight, MIN_HEIGHT);
		panelX = Math.max(0, Math.min(panelX, screenWidth - panelWidth));
		panelY = Math.max(0, Math.min(panelY, screenHeight - panelHeight));
	}

	public void initializePositionIfNeeded() {
		if (scaledResolution == null) {
			return;
		}
		// (0, 0) is read as never placed. The emoji button is the anchor once setButton has given
		// a non-negative x; otherwise the settings pick their own default.
		if (settings.windowX == 0 && settings.windowY == 0) {
			int screenWidth = scaledResolution.func_78326_a();
			int screenHeight = scaledResolution.func_78328_b();
			if (buttonX >= 0) {
				int w = Math.max(settings.windowWidth, MIN_WIDTH);
				int h = Math.max(settings.windowHeight, MIN_HEIGHT);
				// open above the emoji button, right-aligned to it, or below if
				// there's no room above
				settings.windowX = Math.max(
						2,
						Math.min(buttonX + EmojiButton.SIZE - w, screenWidth - w - 2));
				// Example: with the button at y=200 and h=100, above = 96, which is at least 2, so
				// the panel opens at y=96; at y=50 it drops below the button instead.
				int above = buttonY - h - 4;
				settings.windowY = above >= 2
						? above
						: Math.min(buttonY + EmojiButton.SIZE + 4,
								screenHeight - h - 2);
				// (0, 0) means "unpositioned", so nudge the panel off the origin
				if (settings.windowX == 0 && settings.windowY == 0) {
					settings.windowY = 1;
				}
			} else {
				settings.initializePositionIfNeeded(screenWidth, screenHeight);
			}
			// The settings now hold a non-origin position, so later calls skip this block.
			updatePanelBounds();
		}
	}

	/**
	 * Set by setButton; -1 means no button position is known yet.
	 */
	private int buttonX = -1;
	private int buttonY = -1;

	/**
	 * Null while no context menu is open. The click, release, move, wheel and key handlers check
	 * it before anything else.
	 */
	private EmojiContextMenu menu;

	public void setButton(int x, int y) {
		buttonX = x;
		buttonY = y;
	}

	/**
	 * Order per frame: follow the chat, reserve the chat strip, advance the fade, then translate
	 * and draw. A fully faded panel returns before drawing, but docking and the reserve are still
	 * updated.
	 */
	public void drawScreen(int mouseX, int mouseY) {
		if (scaledResolution == null) {
			return;
		}
		// while docked the panel follows the chat; done every frame, even when
		// closed
		if (settings.docked) {
			followChat();
		}
		// tell the chat box to yield this strip while the docked panel is shown
		ChatWindow.setRightReserve(settings.docked && isVisible() ? panelWidth + (compact() ? 0 : 1) : 0);
		scrollBar.setCompact(compact());
		long now = Motion.now();
		// Capped at 100 ms so a stalled frame moves the fade by at most 100/140.
		long dt = lastFrame == 0 ? 16 : Math.min(100, now - lastFrame);
		lastFrame = now;
		appear = Math.max(0f, Math.min(1f, appear + (isOpen ? dt : -dt) / APPEAR_MS));
		if (appear <= 0f) {
			// reset the clock so the next open eases in from a stop
			lastFrame = 0;
			return;
		}
		// everything below renders with the panel's opacity and rises 6px
		// into place
		float eased = Motion.easeOut(appear);
		// Motion.alpha and Motion.shift are static values read by drawFilledRectARGB and the text
		// colours; the finally block resets them so later rendering is unaffected even if
		// drawPanel throws.
		Motion.alpha = eased;
		Motion.shift = (1f - eased) * RISE;
		GL11.glPushMatrix();
		GL11.glTranslatef(0, Motion.shift, 0);
		try {
			drawPanel(mouseX, mouseY);
		} finally {
			GL11.glPopMatrix();
			Motion.alpha = 1f;
			Motion.shift = 0f;
		}
	}

	// true while the panel is open or still fading out
	public boolean isVisible() {
		return isOpen || appear > 0f;
	}

	/**
	 * Draw order sets stacking: fill, border, grid, sidebar, scrollbar, fading controls, search
	 * field, eco box, menu, then tooltips on top. The sidebar's tooltip can be replaced by the
	 * dock tooltip and is dropped while a menu is open.
	 */
	private void drawPanel(int mouseX, int mouseY) {
		GL11.glPushMatrix();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		// in the compact layout, skip the outer border and the layout
		// separator lines. The panel fill, sidebar, grid and scrollbar all stay.
		boolean compact = compact();
		drawPanelBackground();
		if (!compact) {
			drawPanelBorder();
			drawLayoutSeparators();
		}
		int contentX = layout.content.x;
		int contentY = layout.content.y;
		// while dragging the scrollbar (or paging its track), move the hover
		// point far outside the grid so no emoji lights up under the cursor
		boolean barBusy = scrollBar.isDragging() || scrollBar.isPaging();
		int hoverX = barBusy ? -10000 : mouseX;
		int hoverY = barBusy ? -10000 : mouseY;
		contentArea.draw(contentX, contentY, hoverX, hoverY, textureManager, scaledResolution);
		String sidebarTip = sidebar.draw(layout.sidebar.x, layout.sidebar.y, layout.sidebar.width,
				layout.sidebar.height, contentArea.getCategorySections(), contentArea.getTargetSectionIndex(),
				hoverX, hoverY);
		// The scrollbar gets the real cursor, not the displaced hover point, so its own hover
		// state still works.
		scrollBar.draw(mouseX, mouseY);
		// resize grip, dock toggle and search lens fade with the controls
		// alpha; their clicks keep working while they're hidden
		float controls = controlsAlpha(mouseX, mouseY);
		float savedAlpha = Motion.alpha;
		// Both alphas multiply: controls at 0.5 on a half-faded panel draw at 0.25.
		Motion.alpha = savedAlpha * controls;
		if (!settings.docked && controls > 0f) {
			drawResizeHandle(mouseX, mouseY);
		}
		if (controls > 0f) {
			dockCheckbox.draw(mouseX, mouseY, settings.docked);
			drawSearchIcon(mouseX, mouseY);
		}
		Motion.alpha = savedAlpha;
		// the inline search field draws outside the fading group
		drawSearchField(mouseX, mouseY);
		if (menu == null && isOpen && dockCheckbox.isMouseOver(mouseX, mouseY)) {
			sidebarTip = dockCheckbox.tooltip(settings.docked);
		}
		if (controls > 0f) {
			Motion.alpha = savedAlpha * controls;
			ecoModeCheckbox.draw(Minecraft.func_71410_x(), mouseX, mouseY);
			Motion.alpha = savedAlpha;
		}
		if (menu != null && isOpen) {
			menu.draw(mouseX, mouseY);
			sidebarTip = null; // don't stack an icon tooltip over an open menu
		}
		if (sidebarTip != null && isOpen) {
			drawHoveringText(Collections.singletonList(sidebarTip), mouseX, mouseY);
		}
		// Drawn last so the eco tooltip lies above everything else.
		if (ecoModeCheckbox.shouldShowTooltip(mouseX, mouseY)) {
			List<String> tooltip = new ArrayList<>();
			tooltip.add(ecoModeCheckbox.getTooltipText());
			drawHoveringText(tooltip, mouseX, mouseY);
		}
		GL11.glDisable(GL11.GL_BLEND);
		GL11.glPopMatrix();
	}

	private void drawPanelBackground() {
		// ChatWindow chooses the fill colour, given alpha 128 in the top byte.
		int argb = ChatWindow.background(BACKGROUND_ALPHA << 24);
		// compact: leave the header band unfilled; docked: inset by 1px at
		// the top, bottom and right
		if (compact()) {
			drawFilledRectARGB(panelX, panelY + headerBand(), panelX + panelWidth,
					panelY + panelHeight, argb);
			return;
		}
		if (settings.docked) {
			drawFilledRectARGB(panelX, panelY + 1, panelX + panelWidth - 1, panelY + panelHeight - 1, argb);
			return;
		}
		drawFilledRectARGB(panelX, panelY, panelX + panelWidth, panelY + panelHeight, argb);
	}

	private void drawPanelBorder() {
		int alpha = BORDER_ALPHA << 24;
		int argb = alpha | (BORDER_COLOR & 0xFFFFFF);

		drawFilledRectARGB(panelX, panelY, panelX + panelWidth, panelY + 1, argb);

		drawFilledRectARGB(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, argb);

		// while docked next to the chat, skip the left edge
		if (!settings.docked) {
			drawFilledRectARGB(panelX, panelY + 1, panelX + 1, panelY + panelHeight - 1, argb);
		}

		drawFilledRectARGB(panelX + panelWidth - 1, panelY + 1, panelX + panelWidth, panelY + panelHeight - 1, argb);
	}

	private void drawLayoutSeparators() {
		// Same 150-alpha black as the border.
		int argb = (BORDER_ALPHA << 24) | (BORDER_COLOR & 0xFFFFFF);

		int sidebarWidth = EmojiGuiLayout.getSideBarWidth();
		int searchAreaHeight = EmojiGuiLayout.getSearchFieldHeight() + 1;

		int searchBottomY = panelY + searchAreaHeight;
		// Horizontal rule under the search band, from the sidebar edge to the right border.
		drawFilledRectARGB(panelX + sidebarWidth, searchBottomY, panelX + panelWidth - 1, searchBottomY + 1, argb);

		int sidebarRightX = panelX + sidebarWidth;
		// Vertical rule on the sidebar's right edge, from just below the horizontal rule to just
		// above the bottom border.
		drawFilledRectARGB(sidebarRightX, panelY + searchAreaHeight + 1, sidebarRightX + 1, panelY + panelHeight - 1,
				argb);
	}

	/**
	 * Drawn as an L (left and top edges of the 5x5 box), since dragging it moves the panel's
	 * top-left corner.
	 */
	private void drawResizeHandle(int mouseX, int mouseY) {
		boolean hovered = isMouseOverResizeHandle(mouseX, mouseY);
		int color = hovered ? RESIZE_HANDLE_HOVER_COLOR : RESIZE_HANDLE_COLOR;
		int alpha = 200;
		int argb = (alpha << 24) | (color & 0xFFFFFF);
		int handleX = panelX + RESIZE_HANDLE_OFFSET;
		int handleY = panelY + RESIZE_HANDLE_OFFSET;
		int handleX2 = handleX + RESIZE_HANDLE_SIZE;
		int handleY2 = handleY + RESIZE_HANDLE_SIZE;
		drawFilledRectARGB(handleX, handleY, handleX + 1, handleY2, argb);
		drawFilledRectARGB(handleX, handleY, handleX2, handleY + 1, argb);
	}

	private boolean isMouseOverResizeHandle(int mouseX, int mouseY) {
		int handleX = panelX + RESIZE_HANDLE_OFFSET;
		int handleY = panelY + RESIZE_HANDLE_OFFSET;
		return mouseX >= handleX && mouseX < handleX + RESIZE_HANDLE_SIZE && mouseY >= handleY
				&& mouseY < handleY + RESIZE_HANDLE_SIZE;
	}

	/**
	 * The top header band, right of the grip and as tall as the search field. The search field and
	 * checkboxes lie inside it, but mouseClicked tests them first.
	 */
	private boolean isMouseOverDragArea(int mouseX, int mouseY) {
		int dragAreaLeftX = panelX + RESIZE_HANDLE_OFFSET + RESIZE_HANDLE_SIZE;
		int dragAreaBottomY = panelY + EmojiGuiLayout.getSearchFieldHeight();
		return mouseX >= dragAreaLeftX && mouseX < panelX + panelWidth && mouseY >= panelY && mouseY < dragAreaBottomY;
	}

	/**
	 * Checks run in priority order, and each consumed click returns true. Any click inside the
	 * panel is swallowed at the end, so it never reaches the screen behind.
	 */
	public boolean mouseClicked(int mouseX, int mouseY, int button) {
		if (!isOpen) {
			return false;
		}
		// an open context menu gets first claim on the click
		if (menu != null) {
			boolean taken = menu.mousePressed(mouseX, mouseY, button);
			// A click the menu did not take closes it, and so does a taken click that sets
			// closeAll. An untaken click outside the panel then falls through to the checks below.
			if (!taken || menu.closeAll) {
				menu = null;
			}
			if (taken || isMouseOverPanel(mouseX, mouseY)) {
				return true;
			}
		}
		// right-clicking an emoji cell opens its menu; right-clicks anywhere
		// else inside the panel are swallowed
		if (button == 1 && isMouseOverPanel(mouseX, mouseY)) {
			EmojiDefinition emoji = contentArea.emojiAt(layout.content.x,
					layout.content.y, mouseX, mouseY);
			// Only emojis whose getHead() is null get a context menu.
			if (emoji != null && emoji.getHead() == null && isMouseOverContentArea(mouseX, mouseY)) {
				openMenu(emoji, mouseX, mouseY);
			}
			return true;
		}
		// Tested before the search field and checkboxes so the bar wins where they overlap.
		if (scrollBar.isMouseOverScrollbar(mouseX, mouseY) && button == 0) {
			int newScroll = scrollBar.mouseClicked(mouseX, mouseY);
			contentArea.setScrollOffset(newScroll);
			return true;
		}
		// Runs for every click that gets this far, so any miss clears search focus.
		if (searchClicked(mouseX, mouseY, button)) {
			return true;
		}
		if (button == 0) {
			if (dockCheckbox.isMouseOver(mouseX, mouseY)) {
				settings.docked = !settings.docked;
				if (configDir != null) {
					settings.save(configDir);
				}
				// the panel follows the chat every frame while docked, so
				// re-anchoring is all it takes
				updatePanelBounds();
				return true;
			}
			if (!settings.docked && isMouseOverResizeHandle(mouseX, mouseY)) {
				isResizing = true;
				isDragging = false;
				lastMouseX = mouseX;
				lastMouseY = mouseY;
				return true;
			}
			// The checkbox updates EcoModeConfig itself; the settings copy the resulting state
			// before saving.
			if (ecoModeCheckbox.mouseClicked(mouseX, mouseY, button)) {
				if (settings != null && configDir != null) {
					settings.ecoMode = EcoModeConfig.isEnabled();
					settings.save(configDir);
				}
				return true;
			}
			// docked the panel is glued to the chat, so there is nothing to drag
			if (!settings.docked && isMouseOverDragArea(mouseX, mouseY)) {
				isDragging = true;
				isResizing = false;
				lastMouseX = mouseX;
				lastMouseY = mouseY;
				return true;
			}
			if (sidebar.contains(mouseX, mouseY)) {
				contentArea.scrollToSection(sidebar.sectionAt(mouseX, mouseY, contentArea.getCategorySections()));
				return true;
			}
			if (isMouseOverPanel(mouseX, mouseY)) {
				int contentX = layout.content.x;
				int contentY = layout.content.y;
				// Both outcomes return true: a click in the panel is consumed whether or not a
				// cell handled it.
				if (isMouseOverContentArea(mouseX, mouseY)
						&& contentArea.handleMouseClick(contentX, contentY, mouseX, mouseY, button)) {
					return true;
				}
				return true;
			}
		} else if (button == 2) {
			if (isMouseOverContentArea(mouseX, mouseY)) {
				int contentX = layout.content.x;
				int contentY = layout.content.y;
				if (contentArea.handleMouseClick(contentX, contentY, mouseX, mouseY, button)) {
					return true;
				}
			}
		}
		return isMouseOverPanel(mouseX, mouseY);
	}

	// true while a drag, resize, scrollbar grab or context menu is in progress
	public boolean isBusy() {
		return isOpen && (isDragging || isResizing || scrollBar.isDragging()
				|| scrollBar.isPaging() || menu != null);
	}

	private void openMenu(EmojiDefinition emoji, int mouseX, int mouseY) {
		// The registry's size limit is handed to the menu along with the favourite state and
		// screen size.
		int limit = EmojiRegistry.getInstance().getSizeLimit();
		menu = new EmojiContextMenu(emoji, contentArea.isFavorite(emoji), limit, mouseX,
				mouseY, scaledResolution.func_78326_a(), scaledResolution.func_78328_b(),
				new EmojiContextMenu.Actions() {
					@Override
					public void copy(String token) {
						GuiScreen.func_146275_d(token);
					}

					@Override
					public void toggleFavorite(EmojiDefinition e) {
						contentArea.toggleFavorite(e);
						if (configDir != null) {
							settings.save(configDir);
						}
					}

					@Override
					public void insert(String token) {
						// With no chat target the token is dropped silently.
						if (chatInputTarget != null) {
							chatInputTarget.insertText(token);
						}
					}
				});
	}

	/**
	 * Keyboard for an open context menu.
	 *
	 * @return true when the menu consumed the key
	 */
	public boolean menuKey(int code) {
		return menu != null && isOpen && menu.key(code);
	}

	/** @return true if a menu was open and is now closed */
	public boolean closeMenu() {
		// Reports whether anything was closed, so the caller can tell if a key such as Esc was
		// used here.
		boolean was = menu != null;
		menu = null;
		return was;
	}

	/**
	 * The menu gets the release first and keeps it when the cursor is over the menu. Ending a drag
	 * or resize copies the rectangle into settings in memory only; it reaches disk at the next
	 * settings.save.
	 */
	public boolean mouseReleased(int mouseX, int mouseY, int button) {
		if (!isOpen) {
			return false;
		}
		if (menu != null) {
			menu.mouseReleased();
			if (menu.isOver(mouseX, mouseY)) {
				return true;
			}
		}
		if (button == 0) {
			if (scrollBar.isDragging() || scrollBar.isPaging()) {
				scrollBar.mouseReleased();
				return true;
			}
			if (isResizing) {
				isResizing = false;
				isDragging = false;
				settings.windowX = panelX;
				settings.windowY = panelY;
				settings.windowWidth = panelWidth;
				settings.windowHeight = panelHeight;
				return true;
			}
			if (isDragging) {
				isDragging = false;
				isResizing = false;
				settings.windowX = panelX;
				settings.windowY = panelY;
				settings.windowWidth = panelWidth;
				settings.windowHeight = panelHeight;
				return true;
			}
		}
		return false;
	}

	public boolean mouseMoved(int mouseX, int mouseY) {
		// Menu hover is refreshed before the other move handling.
		if (menu != null && isOpen) {
			menu.mouseMoved(mouseX, mouseY);
		}
		if (!isOpen) {
			return false;
		}
		// A release that happened elsewhere ends the drag once the left button is no longer held.
		if (scrollBar.isDragging() && !Mouse.isButtonDown(0)) {
			scrollBar.mouseReleased();
		}
		if (scrollBar.isDragging()) {
			int newScroll = scrollBar.mouseMoved(mouseY);
			contentArea.setScrollOffset(newScroll);
			return true;
		}
		if (scrollBar.isPaging()) {
			// A negative result means no page step happened this tick.
			int paged = scrollBar.pageTick(mouseY, Mouse.isButtonDown(0));
			if (paged >= 0) {
				contentArea.setScrollOffset(paged);
			}
			return true;
		}
		if (isResizing) {
			// Resizing moves the top-left corner. Each delta is kept between -panelX (edge at 0)
			// and size - minimum. Example: x=50, w=150, mouse -70 gives deltaX = max(-50, min(-70,
			// 30)) = -50, so x becomes 0 and w 200.
			int deltaX = Math.max(-panelX, Math.min(mouseX - lastMouseX, panelWidth - MIN_WIDTH));
			int deltaY = Math.max(-panelY, Math.min(mouseY - lastMouseY, panelHeight - MIN_HEIGHT));
			int oldWidth = panelWidth;
			int oldHeight = panelHeight;
			int oldX = panelX;
			int oldY = panelY;
			panelWidth -= deltaX;
			panelHeight -= deltaY;
			panelX += deltaX;
			panelY += deltaY;
			if (scaledResolution != null) {
				clampBounds(scaledResolution.func_78326_a(), scaledResolution.func_78328_b());
				recalculateLayout();
			}
			boolean sizeChanged = (panelWidth != oldWidth || panelHeight != oldHeight);
			boolean posChanged = (panelX != oldX || panelY != oldY);
			// When a limit blocks all change, the anchor stays put, so the panel resumes only once
			// the cursor comes back past that point.
			if (sizeChanged || posChanged) {
				lastMouseX = mouseX;
				lastMouseY = mouseY;
			}
			return true;
		}
		if (isDragging) {
			int deltaX = mouseX - lastMouseX;
			int deltaY = mouseY - lastMouseY;
			// The anchor always follows the cursor, so after the panel hits a screen edge the
			// cursor drifts off its grab point.
			panelX += deltaX;
			panelY += deltaY;
			if (scaledResolution != null) {
				clampBounds(scaledResolution.func_78326_a(), scaledResolution.func_78328_b());
				recalculateLayout();
			}
			lastMouseX = mouseX;
			lastMouseY = mouseY;
			return true;
		}
		return false;
	}

	/**
	 * Uses inclusive right and bottom edges (<=), unlike the content-area test, so the pixel just
	 * past the rectangle still counts.
	 */
	private boolean isMouseOverPanel(int mouseX, int mouseY) {
		return mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= panelY && mouseY <= panelY + panelHeight;
	}

	public void toggleOpen() {
		if (isOpen) {
			close();
		} else {
			open();
		}
	}

	public void open() {
		isOpen = true;
		settings.isOpen = true;
		initializePositionIfNeeded();
		// Only a stored offset above 0 is restored; 0 leaves the content area's current scroll as
		// is.
		if (contentArea != null && sessionScrollOffset > 0) {
			contentArea.setScrollOffset(sessionScrollOffset);
		}
	}

	/**
	 * close(false) leaves settings.isOpen true, which the constructor reads to decide whether a
	 * new panel starts open.
	 */
	public void close(boolean saveSettingsToConfig) {
		isOpen = false;
		menu = null;
		isDragging = false;
		isResizing = false;
		if (contentArea != null) {
			// Saved into the static field for the next open.
			sessionScrollOffset = contentArea.getScrollOffset();
		}
		if (saveSettingsToConfig) {
			settings.isOpen = false;
			if (configDir != null) {
				settings.save(configDir);
			}
		}
	}

	public void close() {
		close(true);
	}

	public boolean isOpen() {
		return isOpen;
	}

	public int getPanelX() {
		return panelX;
	}

	public int getPanelY() {
		return panelY;
	}

	public int getPanelWidth() {
		return panelWidth;
	}

	public int getPanelHeight() {
		return panelHeight;
	}

	public boolean isMouseOverContentArea(int mouseX, int mouseY) {
		if (!isOpen) {
			return false;
		}
		// Tests against the layout's content rectangle with exclusive right and bottom edges.
		int contentLeft = layout.content.x;
		int contentTop = layout.content.y;
		int contentRight = contentLeft + layout.content.width;
		int contentBottom = contentTop + layout.content.height;
		return mouseX >= contentLeft && mouseX < contentRight && mouseY >= contentTop && mouseY < contentBottom;
	}

	/**
	 * A wheel event the menu does not use closes it, even when the panel itself is closed.
	 */
	public boolean wheelAt(int mouseX, int mouseY, int wheelDelta) {
		if (menu != null && isOpen && menu.wheel(mouseX, mouseY, wheelDelta)) {
			return true;
		}
		menu = null;
		if (!isOpen) {
			return false;
		}
		if (sidebar.contains(mouseX, mouseY)) {
			sidebar.wheel(wheelDelta, contentArea.getCategorySections().size());
			return true;
		}
		if (isMouseOverContentArea(mouseX, mouseY)) {
			handleMouseWheel(wheelDelta);
			return true;
		}
		return false;
	}

	public void handleMouseWheel(int wheelDelta) {
		// Scrolls two cells per notch; a positive delta scrolls up.
		int scrollAmount = 2 * ContentArea.cellStep();
		if (wheelDelta > 0) {
			contentArea.scroll(-scrollAmount);
		} else {
			contentArea.scroll(scrollAmount);
		}
	}

	public void setChatInputTarget(ChatInputTarget target) {
		this.chatInputTarget = target;
	}

	public void setConfigDir(File dir) {
		this.configDir = dir;
	}

	/**
	 * The chat text uses the resolved name between the delimiters, while the recent list is keyed
	 * by the canonical name. Relayout afterwards so the grid reflects the updated recent list.
	 */
	public void insertEmoji(EmojiDefinition emoji) {
		if (chatInputTarget == null) {
			Finemoji.LOG.warn("Cannot insert emoji: no chat input target set");
			return;
		}
		EmojiDelimiter delimiter = emoji.getDelimiter();
		String canonicalName = emoji.getCanonicalName();

		// The emoji is inserted as start delimiter, resolved name, end delimiter.
		chatInputTarget.insertText(delimiter.getStart() + emoji.getResolvedName() + delimiter.getEnd());
		settings.addToRecent(canonicalName);
		if (configDir != null) {
			settings.save(configDir);
		}
		contentArea.recalculateLayout();
	}

	private void drawFilledRectARGB(int x1, int y1, int x2, int y2, int argb) {
		// The top byte is scaled by Motion.alpha: 0x90101010 gives 144/255 ≈ 0.565 times the panel
		// fade.
		float alpha = ((argb >> 24) & 0xFF) / 255.0f * Motion.alpha;
		float red = ((argb >> 16) & 0xFF) / 255.0f;
		float green = ((argb >> 8) & 0xFF) / 255.0f;
		float blue = (argb & 0xFF) / 255.0f;
		// Corners are emitted bottom-left, bottom-right, top-right, top-left. The GL colour is
		// left set after the call, and texturing is re-enabled.
		Tessellator tessellator = Tessellator.field_78398_a;
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glColor4f(red, green, blue, alpha);
		tessellator.func_78382_b();
		tessellator.func_78377_a(x1, y2, 0.0D);
		tessellator.func_78377_a(x2, y2, 0.0D);
		tessellator.func_78377_a(x2, y1, 0.0D);
		tessellator.func_78377_a(x1, y1, 0.0D);
		tessellator.func_78381_a();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
	}

	/**
	 * Width is the widest line plus 6 and height is 5 + 10 per line; one 40 px line gives 46x15.
	 * The box starts 12 px right of and 12 px above the cursor and is pulled back when it would
	 * leave the screen.
	 */
	private void drawHoveringText(List<String> lines, int x, int y) {
		if (lines == null || lines.isEmpty()) {
			return;
		}
		Minecraft mc = Minecraft.func_71410_x();
		FontRenderer fontRenderer = mc.field_71466_p;
		if (fontRenderer == null) {
			return;
		}
		int tooltipWidth = 0;
		for (String line : lines) {
			int lineWidth = fontRenderer.func_78256_a(line);
			tooltipWidth = Math.max(tooltipWidth, lineWidth);
		}
		tooltipWidth += 6;
		int tooltipHeight = 4 + (lines.size() * 10) + 1;

		int tooltipX = x + 12;
		int tooltipY = y - 12;
		if (scaledResolution != null) {
			if (tooltipX + tooltipWidth > scaledResolution.func_78326_a()) {
				tooltipX = Math.max(0, scaledResolution.func_78326_a() - tooltipWidth - 5);
			}
			if (tooltipY + tooltipHeight > scaledResolution.func_78328_b()) {
				tooltipY = Math.max(0, scaledResolution.func_78328_b() - tooltipHeight - 5);
			}
		}

		GL11.glPushMatrix();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		Motion.color(0.12f, 0.12f, 0.12f, 0.7f);
		GL11.glBegin(GL11.GL_QUADS);
		// The background reaches 4 px left of tooltipX as padding.
		GL11.glVertex2i(tooltipX - 4, tooltipY + tooltipHeight);
		GL11.glVertex2i(tooltipX + tooltipWidth, tooltipY + tooltipHeight);
		GL11.glVertex2i(tooltipX + tooltipWidth, tooltipY);
		GL11.glVertex2i(tooltipX - 4, tooltipY);
		GL11.glEnd();

		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		int textStartY = tooltipY + 4;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			// Each line starts 1 px in, with rows 10 px apart from tooltipY + 4.
			fontRenderer.func_78276_b(line, tooltipX + 1, textStartY + (i * 10), Motion.text(0xA0A0A0));
		}

		GL11.glPopMatrix();
	}
}
