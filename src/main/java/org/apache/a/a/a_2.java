/*
 * Static helpers: a null-safe hash code, a boolean-to-int conversion, a short class name with an
 * "Array" suffix per array dimension, ASCII-only uppercasing, and a check that one class is the
 * wrapper of a primitive class.
 */
package org.apache.a.a;

public class a_2 {
  public static final Object[] a = new Object[0];

  public final static int a(Object t) {
    return t == null ? 0 : t.hashCode();
  }

  public final static int a(boolean value) {
    return value ? 1 : 0;
  }

  private static final Class<?>[] b = new Class<?>[] { Object.class };

  /**
   * Get the class name without the package name, appending "Array" for each
   * array dimension.
   */
  public static String a(Class<?> clazz) {
    StringBuilder suffix = new StringBuilder();
    while (clazz.isArray()) {
      suffix.append("Array");
      clazz = clazz.getComponentType();
    }
    String name = clazz.getName();
    // lastIndexOf gives -1 when there is no package, so adding 1 keeps the whole name; for
    // String[][] the loop leaves String with suffix "ArrayArray", giving "StringArrayArray".
    int index = name.lastIndexOf('.') + 1;
    return name.substring(index) + suffix.toString();
  }

  public static String a(String s) {
    char[] chars = s.toCharArray();
    StringBuilder buf = new StringBuilder(chars.length);
    for (int i = 0; i < chars.length; i++) {
      // Only ASCII a to z change; subtracting 32 turns 'a' (97) into 'A' (65), and every other
      // character is copied unchanged.
      if ('a' <= chars[i] && chars[i] <= 'z') {
        buf.append((char) (chars[i] - 32));
      } else {
        buf.append(chars[i]);
      }
    }
    return buf.toString();
  }

  public static boolean a(Class<?> typeL, Class<?> typeR) {
    // Order matters: (Integer.class, int.class) is true, but (int.class, Integer.class) is false.
    return ((typeR == boolean.class && typeL == Boolean.class)
            || (typeR == byte.class && typeL == Byte.class)
            || (typeR == char.class && typeL == Character.class)
            || (typeR == short.class && typeL == Short.class)
            || (typeR == int.class && typeL == Integer.class)
            || (typeR == long.class && typeL == Long.class)
            || (typeR == float.class && typeL == Float.class)
            || (typeR == double.class && typeL == Double.class));
  }
}
