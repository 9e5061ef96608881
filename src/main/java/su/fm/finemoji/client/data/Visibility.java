/*
 * Two shared constants stand for shown and hidden; of maps a boolean to one of them and never
 * creates a new instance.
 */
package su.fm.finemoji.client.data;

public interface Visibility {

    Visibility VISIBLE = new Visibility() {
        @Override
        public boolean isVisible() {
            return true;
        }
    };
    Visibility HIDDEN = new Visibility() {
        @Override
        public boolean isVisible() {
            return false;
        }
    };

    boolean isVisible();

    static Visibility of(boolean visible) {
        return visible ? VISIBLE : HIDDEN;
    }
}
