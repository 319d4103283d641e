/*
 * Reads a field's value by name through reflection. It starts at the object's runtime class and
 * moves to each superclass until Object. It returns null for a null object, an empty name, or a
 * field found nowhere.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.text.TextUtils;

import java.lang.reflect.Field;

public abstract class ReflectUtils {

    /**
     * 递归查找指定对象的属性
     */
    public static Object getFieldValue(Object obj, String propName) {
        if (obj == null) // 对象为空
            return null;
        if (TextUtils.isEmpty(propName)) // 属性为空或属性为空字符串
            return null;
        Class<?> clazz = obj.getClass(); // 得到对象类
        while (clazz != Object.class) {
            try {
                Field field = clazz.getDeclaredField(propName); // 取得对象自定义属性
                field.setAccessible(true); // 设置通过反射访问该变量时屏蔽Java语言访问检查
                return field.get(obj); // 返回对象指定的属性对象
            } catch (Exception ignored) {
                // Any exception, whether the field is not declared here or cannot be read, moves
                // the search to the superclass.
                clazz = clazz.getSuperclass(); // 获取指定对象的父类
            }

        }

        return null;
    }

}
