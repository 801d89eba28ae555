/*
 * Wraps Java reflection lookups and calls made by class name or by Class object. Every helper
 * catches any Exception, prints its stack trace and returns null, so a missing class, a missing
 * member and a failed call all look the same to the caller. Lookups use getDeclaredMethod and
 * getDeclaredField, which find only members declared on that class itself, not inherited ones.
 */
package com.evnelia.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * 根据类名，方法名获取特定方法
     * @param classFullName 类全名
     * @param methoName  方法名
     * @param parameterTypes 参数类型
     * @return 方法
     */
    public static Method getDeclaredMethodByName(String classFullName, String methoName, Class<?>[] parameterTypes) {
        Method method = null;
        try {
            Class<?> clss = Class.forName(classFullName);
            // A null parameterTypes selects a method with no parameters.
            method =  clss.getDeclaredMethod(methoName, parameterTypes);
        } catch (Exception e) {
           e.printStackTrace();
        }
        return method;
    }
    
    /**
     * 获取类成员分量
     * @param cls 类对象
     * @param fieldName 成员变量名
     * @return 成员变量
     */
    public static Field getDeclaredFieldByName(Class<?> cls, String fieldName) {
        Field field = null;
        try {
            field = cls.getDeclaredField(fieldName);
           } catch (Exception e) {
            e.printStackTrace();
        } 
        return field;
    }

    /** 反射调用静态方法 */
    public static Object invokeStaticMethod(String classFullName, String methoName, Class<?>[] parameterTypes, Object[] parameters) {
        Object result = null;
        try {
           Class<?> cls = Class.forName(classFullName);
           Method method = cls.getDeclaredMethod(methoName, parameterTypes);
           // The Class object is passed as the receiver, which Method.invoke ignores for static
           // methods; a null parameters array stands for no arguments.
           result = method.invoke(cls, parameters);
         } catch (Exception e) {
           e.printStackTrace();
        }        
        return result;
    }
  
    /** 反射调用方法 */
    public static Object invokeMethod(Class<?> cls, String methoName, Class<?>[] parameterTypes, Object[] parameters) {
        Object result = null;
        try {
           Method method = cls.getDeclaredMethod(methoName, parameterTypes);
           // Same call form as invokeStaticMethod: the receiver is cls itself, and a void method
           // and a thrown exception both yield null.
           result = method.invoke(cls, parameters);
         } catch (Exception e) {
           e.printStackTrace();
        }        
        return result;
    }
}
