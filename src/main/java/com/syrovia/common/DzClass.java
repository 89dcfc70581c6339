/*
 * Reflection helpers. They find fields and methods by name through the superclass chain, read
 * field values with a default instead of exceptions, and invoke a method while logging failures.
 * They also read the caller's stack frame for file, class, method and line. getField and getMethod
 * search each class's declared members, make the match accessible, and recurse to the superclass
 * until none is left. Every getField* overload funnels into its four-argument form, which takes
 * the class from obj when cls is null. The stack helpers create an Exception and read frame 1, the
 * direct caller.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * 类的属性和方法的帮助类
 */
public abstract class DzClass {
	public static final DzLog Log = DzLog.getLog("DzClass");

	/**
	 * 根据类名{@code clsName}，获取类的简单名称。<br>
	 * 例如对于类名：<br>
	 * DzClass，返回：DzClass。<br>
	 * com.syrovia.common.DzClass，返回：DzClass。<br>
	 * com.syrovia.util.packge.DzFile，返回：DzFile。<br>
	 */
	public static String getSimpleName(String clsName) {
		if (!TextUtils.isEmpty(clsName)) {
			// Keeps getExtName's result minus its first character, the dot. A null or empty name,
			// or one for which getExtName gives nothing, is returned as given.
			String ext = DzFile.getExtName(clsName);
			if (!TextUtils.isEmpty(ext)) {
				clsName = ext.substring(1);
			}
		}
		return clsName;
	}

	/**
	 * 获取类{@code cls}的简单名称。<br>
	 * 例如对于类名：<br>
	 * {@link DzClass}，返回：DzClass。<br>
	 * {@code com.syrovia.common.DzClass}，返回：DzClass。<br>
	 * {@code com.syrovia.util.packge.DzFile}，返回：DzFile。<br>
	 */
	public static String getSimpleName(Class<?> cls) {
		// Class.getSimpleName already omits the package, so this mostly passes it through; a null
		// class gives null.
		return cls == null ? null : getSimpleName(cls.getSimpleName());
	}

	/**
	 * 从{@code cls}类或其父类中，根据字段名{@code name}，获取字段实例（包括私有）。若没有返回null。
	 */
	public static Field getField(Class<?> cls, String name) {
		try {
			if (cls == null) return null;
			// Declared fields include private ones but only of this exact class, so inherited
			// fields are found by the recursion below. A field in a subclass is found before a
			// same-named one in its superclass.
			Field field = cls.getDeclaredField(name);
			if (field != null) {
				// Lets private and protected fields be read.
				field.setAccessible(true);
				return field;
			}
		} catch (NoSuchFieldException e) {
		} catch (Exception e) {
		}
		// Reached on a miss or any exception. getSuperclass returns null past Object, and for
		// interfaces and primitives, which ends the recursion with null.
		return getField(cls.getSuperclass(), name);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code name}字段的int值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static int getFieldInt(Object obj, String name) {
		return getFieldInt(null, obj, name, 0);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code name}字段的int值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static int getFieldInt(Object obj, String name, int def) {
		return getFieldInt(null, obj, name, def);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code name}字段的int值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static int getFieldInt(Class<?> cls, Object obj, String name) {
		return getFieldInt(cls, obj, name, 0);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code cls}类中{@code name}字段的int值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static int getFieldInt(Class<?> cls, Object obj, String name, int def) {
		try {
			// For a static field, pass the class with a null obj; an instance field read with a
			// null obj fails and returns def.
			if (obj != null && cls == null) cls = obj.getClass();
			if (cls != null) {
				Field field = getField(cls, name);
				if (field != null) {
					// getInt also widens byte, short and char fields. A long or reference field
					// throws, and the catch returns def.
					return field.getInt(obj);
				}
			}
		} catch (Throwable t) {
		}
		return def;
	}

	/**
	 * 说明：获取对象{@code obj}的{@code name}字段的boolean值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static boolean getFieldBoolean(Object obj, String name) {
		return getFieldBoolean(null, obj, name, false);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code name}字段的boolean值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static boolean getFieldBoolean(Object obj, String name, boolean def) {
		return getFieldBoolean(null, obj, name, def);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code name}字段的boolean值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static boolean getFieldBoolean(Class<?> cls, Object obj, String name) {
		return getFieldBoolean(cls, obj, name, false);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code cls}类中{@code name}字段的boolean值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static boolean getFieldBoolean(Class<?> cls, Object obj, String name, boolean def) {
		try {
			if (obj != null && cls == null) cls = obj.getClass();
			if (cls != null) {
				Field field = getField(cls, name);
				if (field != null) {
					// The Throwable catch also covers fields that are not boolean.
					return field.getBoolean(obj);
				}
			}
		} catch (Throwable t) {
		}
		return def;
	}

	/**
	 * 说明：获取对象{@code obj}的{@code name}字段的float值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static float getFieldFloat(Object obj, String name) {
		return getFieldFloat(null, obj, name, 0.0f);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code name}字段的float值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static float getFieldFloat(Object obj, String name, float def) {
		return getFieldFloat(null, obj, name, def);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code name}字段的float值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static float getFieldFloat(Class<?> cls, Object obj, String name) {
		return getFieldFloat(cls, obj, name, 0.0f);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code cls}类中{@code name}字段的float值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static float getFieldFloat(Class<?> cls, Object obj, String name, float def) {
		try {
			if (obj != null && cls == null) cls = obj.getClass();
			if (cls != null) {
				Field field = getField(cls, name);
				if (field != null) {
					return field.getFloat(obj);
				}
			}
		} catch (Throwable t) {
		}
		return def;
	}

	/**
	 * 说明：获取对象{@code obj}的{@code name}字段的值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static Object getFieldObject(Object obj, String name) {
		return getFieldObject(null, obj, name, null);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code name}字段的值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static Object getFieldObject(Object obj, String name, Object def) {
		return getFieldObject(null, obj, name, def);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code name}字段的值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static Object getFieldObject(Class<?> cls, Object obj, String name) {
		return getFieldObject(cls, obj, name, null);
	}

	/**
	 * 说明：获取对象{@code obj}的{@code cls}类中{@code name}字段的值。忽略异常，异常时，返回缺省值{@code def}。
	 */
	public static Object getFieldObject(Class<?> cls, Object obj, String name, Object def) {
		try {
			if (obj != null && cls == null) cls = obj.getClass();
			if (cls != null) {
				Field field = getField(cls, name);
				if (field != null) {
					// Primitive fields come back boxed, and a field holding null returns null, not
					// def.
					return field.get(obj);
				}
			}
		} catch (Throwable t) {
		}
		return def;
	}

	/**
	 * 从{@code clazz}类或其父类中，根据方法名{@code name}和参数类型{@code parameterTypes}列表，获取方法实例（包括私有）。
	 * <br>
	 * 若没有返回null。
	 */
	public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
		try {
			if (clazz == null) return null;
			// Parameter types must match exactly, with no overload resolution or boxing; a miss
			// moves on to the superclass.
			Method method = clazz.getDeclaredMethod(name, parameterTypes);
			if (method != null) {
				method.setAccessible(true);
				return method;
			}
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
		}
		return getMethod(clazz.getSuperclass(), name, parameterTypes);
	}

	/**
	 * 说明：执行{@code method}方法。捕获异常，并记录异常信息。
	 */
	public static Object invokeMethod(Method method, Object obj, Object... args) {
		if (method != null) {
			try {
				// A null result means either a failure or a method that returns nothing or null.
				return method.invoke(obj, args);
			} catch (IllegalArgumentException e) {
				// Only these three exception types are caught and logged. For
				// InvocationTargetException the message is the wrapper's text, not its cause.
				Log.e("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalArgumentException %s", method.getName(), obj, e.toString());
			} catch (IllegalAccessException e) {
				Log.e("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalAccessException %s", method.getName(), obj, e.toString());
			} catch (InvocationTargetException e) {
				Log.e("", "DzClass.invokeMethod(%s, %s, ..) failed for InvocationTargetException %s", method.getName(), obj, e.toString());
			}
		}
		return null;
	}

	/**
	 * 获取当前执行代码前缀{@code fileName}、{@code lineNumber}、{@code methodName}
	 * 
	 * @return [fileName | lineNumber | methodName]
	 */
	public static String getFileLineMethod() {
		// Frame 0 is this method and frame 1 its caller, so calling this through another helper
		// would report the helper. The result looks like "[Foo.java | 42 | onCreate]".
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		StringBuffer toStringBuffer = new StringBuffer("[").append(traceElement.getFileName()).append(" | ")
				.append(traceElement.getLineNumber()).append(" | ").append(traceElement.getMethodName()).append("]");
		return toStringBuffer.toString();
	}

	/**
	 * 获取当前执行代码前缀{@code className}、{@code lineNumber}、{@code methodName}
	 * 
	 * @return [className | lineNumber | methodName]
	 */
	public static String getClassLineMethod() {
		// The same frame-1 rule, but with the fully qualified class name.
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		StringBuffer toStringBuffer = new StringBuffer("[").append(traceElement.getClassName()).append(" | ")
				.append(traceElement.getLineNumber()).append(" | ").append(traceElement.getMethodName()).append("]");
		return toStringBuffer.toString();
	}

	/**
	 * 获取当前执行代码的完整类名
	 */
	public static String clazz() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		return traceElement.getClassName();
	}

	/**
	 * 获取当前执行代码的类名（不含包名）
	 */
	public static String clazzName() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		String className = traceElement.getClassName();
		// lastIndexOf gives -1 when there is no dot, so +1 yields 0 and the whole name; nested
		// classes keep their "$" part.
		return className.substring(className.lastIndexOf(".") + 1);
	}

	/**
	 * 获取当前执行代码的文件名
	 */
	public static String file() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		return traceElement.getFileName();
	}

	/**
	 * 获取当前执行代码的方法名
	 */
	public static String func() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		return traceElement.getMethodName();
	}

	/**
	 * 获取当前执行代码的行号
	 */
	public static int line() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		return traceElement.getLineNumber();
	}
	
	/**
	 * 说明：判断类型{@code cls}，是否是{@code clazz}的子类
	 */
	public static boolean isSubclassOf(Class<?> cls, Class<?> clazz) {
		Type superType;
		if (cls == null) return false;
		// A null target means Object, so any class whose chain reaches Object yields true.
		if (clazz == null) clazz = Object.class;
		for (;;) {
			// getGenericSuperclass is null for Object, interfaces and primitives, which stops the
			// walk early.
			superType = cls.getGenericSuperclass();
			if (superType == null) return false;
			cls = cls.getSuperclass();
			if (cls == null) return false;
			// This runs before the Object test so that clazz == Object.class still matches. cls
			// itself is never compared, so (String, String) is false while (String, null) is true.
			if (cls == clazz) return true;
			if (cls == Object.class) return false;
		}
	}
}
