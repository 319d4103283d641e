/*
 * Lists four access levels and exposes them through one entries object, built once from values()
 * by b_2.a.
 */
package reflect;

import jc.a_2;
import jc.b_2;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    private static final a_2 entries =
        b_2.a(Visibility.values());
    
    public static a_2 getEntries() {
        return entries;
    }
}
