package su.fm.finemoji.client.heads;

import acs.tabbychat.util.ChatFaces;
import acs.tabbychat.util.FaceCache;

/**
 * Access to the shared player-face cache ({@link FaceCache}). Only touched when
 * that class is present.
 */
final class FineChattyFaces {

    private FineChattyFaces() {
    }

    /**
     * Whether the shared cache already knows {@code name}.
     */
    static boolean knows(String name) {
        return ChatFaces.ref(name) != null;
    }

    /**
     * Returns 0 when neither the shared cache nor the face's own profile yields a ref.
     */
    static int texture(String name, Heads.Face face) {
        // A ref the shared cache already holds for the name wins.
        FaceCache.SkinRef ref = ChatFaces.ref(name);
        if (ref == null) {
            // Otherwise register our own profile once and reuse the ref.
            if (!face.refRead && face.profile != null) {
                face.ref = FaceCache.ref(face.profile);
                face.refRead = true;
            }
            // face.ref is only ever assigned from FaceCache.ref here, or set to null.
            ref = (FaceCache.SkinRef) face.ref;
        }
        return ref == null ? 0 : FaceCache.face(ref);
    }
}
