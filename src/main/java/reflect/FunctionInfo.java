/*
 * Adds function-specific modifier flags to callable metadata and redeclares isSuspend from
 * CallableInfo.
 */
package reflect;

import hc.c_2;

public interface FunctionInfo extends CallableInfo, c_2 {
    public abstract boolean isExternal();
    public abstract boolean isInfix();
    public abstract boolean isInline();
    public abstract boolean isOperator();
    @Override
    public abstract boolean isSuspend();
}
