// Stand-in for FML's @SideOnly (the Forge host).
package cpw.mods.fml.relauncher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retention is CLASS here, unlike FML's RUNTIME, so reflection does not see it.
 */
@Retention(RetentionPolicy.CLASS)
public @interface SideOnly {
    Side value();
}
