// Stand-in for FineChatty's TCExtensionManager (an optional chat mod): the registered extension classes.
package acs.tabbychat.api;

import java.util.ArrayList;
import java.util.List;

public class TCExtensionManager {
    public static final TCExtensionManager INSTANCE = new TCExtensionManager();
    private final List<Class<? extends IChatExtension>> extensions = new ArrayList<Class<? extends IChatExtension>>();

    public void registerExtension(Class<? extends IChatExtension> extension) { extensions.add(extension); }

    /** A new instance of each registered extension, loaded. */
    public List<IChatExtension> create() {
        List<IChatExtension> made = new ArrayList<IChatExtension>();
        for (Class<? extends IChatExtension> type : extensions) {
            try {
                IChatExtension extension = type.getDeclaredConstructor().newInstance();
                extension.load();
                made.add(extension);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make " + type.getName(), e);
            }
        }
        return made;
    }
}
