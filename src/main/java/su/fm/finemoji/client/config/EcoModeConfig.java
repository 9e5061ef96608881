/*
 * Holds a single process-wide eco mode flag in a static field, which starts off until it is set or
 * toggled.
 */
package su.fm.finemoji.client.config;

public class EcoModeConfig {

    private static boolean ecoModeEnabled = false;

    public static boolean isEnabled() {
        return ecoModeEnabled;
    }

    public static void setEnabled(boolean enabled) {
        ecoModeEnabled = enabled;
    }

    public static void toggle() {
        ecoModeEnabled = !ecoModeEnabled;
    }
}
