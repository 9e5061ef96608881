// Stand-in for FineChatty's ChatFaces (an optional chat mod): the face refs it knows by player name.
package acs.tabbychat.util;

import java.util.HashMap;
import java.util.Map;

public class ChatFaces {
    static final Map<String, FaceCache.SkinRef> known = new HashMap<String, FaceCache.SkinRef>();

    public static FaceCache.SkinRef ref(String name) { return known.get(name.toLowerCase()); }
}
