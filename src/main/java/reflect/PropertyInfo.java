/*
 * Adds const and lateinit flags to callable metadata and names a getter type.
 */
package reflect;

public interface PropertyInfo extends CallableInfo {
    public abstract boolean isConst();
    public abstract boolean isLateinit();

    public interface PropertyGetter extends FunctionInfo {

    }
}
