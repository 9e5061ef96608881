/*
 * Holds the mod version constant; the class cannot be instantiated.
 */
package su.fm.finemoji;

public class Tags {

    public static final String VERSION = "1.10.0";

    private Tags() {}
}
