/*
 * Part of the stand-ins (WtWatch, Phone): they act on Robolectric's shadows, which are on the class path only
 * when the code runs under Robolectric, so they reach them by name through reflection here.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Function;

final class Robo {
    private Robo() {
    }

    static Class<?> type(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("needs Robolectric: " + name, e);
        }
    }

    /** The Robolectric shadow of an Android object. */
    static Object shadow(Object instance) {
        return callStatic("org.robolectric.shadow.api.Shadow", "extract", instance);
    }

    static Object call(Object target, String name, Object... args) {
        return invoke(target.getClass(), target, name, args);
    }

    static Object callStatic(String className, String name, Object... args) {
        return invoke(type(className), null, name, args);
    }

    /** A static field of a Robolectric class, private ones too. */
    static Object staticField(String className, String name) {
        try {
            java.lang.reflect.Field field = type(className).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An instance of a Robolectric callback interface whose calls go to body. */
    static Object proxy(String interfaceName, Function<Object[], Object> body) {
        Class<?> type = type(interfaceName);
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getName().equals("equals") ? (Object) (proxy == args[0])
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy)
                        : method.getName().equals("toString") ? interfaceName : body.apply(args));
    }

    private static Object invoke(Class<?> type, Object target, String name, Object[] args) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && fits(method.getParameterTypes(), args)) {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException(type.getName() + " has no " + name + " for these arguments");
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i] == int.class ? Integer.class : types[i] == boolean.class ? Boolean.class
                    : types[i] == long.class ? Long.class : types[i];
            if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
