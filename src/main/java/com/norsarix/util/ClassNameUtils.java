/*
 * Strips the package prefix from a class's binary name, so "a.b.Outer$Inner" becomes
 * "Outer$Inner".
 */
package com.norsarix.util;

public class ClassNameUtils {
    public static String simpleName(Class klass) {
        String classname = klass.getName();
        int index = classname.lastIndexOf('.');
        // With no dot, lastIndexOf gives -1 and the whole name is kept.
        index = (index == -1) ? 0 : (index + 1);
        return classname.substring(index);
    }
}
