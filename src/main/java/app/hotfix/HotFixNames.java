/*
 * Builds the file-name prefix that marks one version's hot-fix files; for example, version 3 gives
 * "fix3_".
 */
package app.hotfix;

public abstract class HotFixNames {

    public static String getFixPrefix(int version) {
        return "fix" + version + "_";
    }

}
