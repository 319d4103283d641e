/*
 * Describes a callable member for reflection: its type parameters, parameters, visibility, return
 * type and modifier flags. It can be invoked either with positional arguments through call or with
 * a Map of arguments through callBy.
 */
package reflect;

import java.util.List;
import java.util.Map;

public interface CallableInfo extends AnnotatedInfo {
    public abstract List getTypeParameters();    // 泛型参数
    public abstract List getParameters();    // 参数列表
    public abstract Visibility getVisibility();    // 访问权限
    public abstract TypeInfo getReturnType();    // 返回值类型
    
    public abstract boolean isAbstract();
    public abstract boolean isFinal();
    public abstract boolean isOpen();
    public abstract boolean isSuspend();
    
    public abstract Object call(Object... args);
    public abstract Object callBy(Map args);
}
