// Stand-in for FineChatty's TabbyChat (an optional chat mod): the instance and its settings tabs.
package acs.tabbychat.core;

import acs.tabbychat.gui.TCSettingsGUI;

import java.util.ArrayList;
import java.util.List;

public class TabbyChat {
    private static final TabbyChat INSTANCE = new TabbyChat();
    public final List<TCSettingsGUI> tabs = new ArrayList<TCSettingsGUI>();

    public static TabbyChat getInstance() { return INSTANCE; }
}
