package testsupport;

import java.lang.reflect.Method;

/** Calls an object's private methods by name, as Unity's plug-ins and Cocos2d-x's JNI code do. */
public final class PrivateCalls {
    private PrivateCalls() {}

    /**
     * Takes the first declared method with that name and argument count, so equal-arity overloads
     * are not told apart and inherited methods are never found.
     */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
