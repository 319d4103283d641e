/*
 * Reflection helpers that reduce a Type to its Class and decide whether a class is a primitive,
 * String, a boxed primitive wrapper or Void.
 */
package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeUtils {
    public static Class toRawClass(Type type) {
        if (type instanceof Class) {
            return (Class) type;
        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            // For List<String> the raw type is List.class, which the recursion returns through the
            // Class branch.
            Type rawType = parameterizedType.getRawType();
            return toRawClass(rawType);
        } else {
            // Type variables, wildcards and generic array types reach here and are rejected.
            throw new IllegalArgumentException("TODO");
        }
    }

    public static boolean isSimpleType(Class type) {
        // isPrimitive is also true for void.class, so both void and Void count as simple, while
        // other Number types such as BigDecimal do not.
        if (type.isPrimitive()) {
            return true;
        } else if (type.equals(String.class)) {
            return true;
        } else if (type.equals(Integer.class)) {
            return true;
        } else if (type.equals(Long.class)) {
            return true;
        } else if (type.equals(Double.class)) {
            return true;
        } else if (type.equals(Float.class)) {
            return true;
        } else if (type.equals(Boolean.class)) {
            return true;
        } else if (type.equals(Short.class)) {
            return true;
        } else if (type.equals(Character.class)) {
            return true;
        } else if (type.equals(Byte.class)) {
            return true;
        } else {
            return type.equals(Void.class);
        }
    }
}
