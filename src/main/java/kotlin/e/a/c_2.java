/*
 * Null checks that throw exceptions whose stack traces begin at the caller. b and the two-argument
 * a test for null, and a() throws every time. Every throw passes through a(T), which cuts off the
 * frames that belong to this class.
 */
package kotlin.e.a;

import java.util.Arrays;

import kotlin.KotlinNullPointerException;

public class c_2 {
    private c_2() {
    }

    public static void a() {
        throw a(new KotlinNullPointerException());
    }

    /**
     * On failure this goes to a(String), which reads the stack at a fixed depth, so b must call it
     * directly.
     */
    public static void b(Object object, String parameter) {
        if (object == null) {
            a(parameter);
        }
    }

    public static void a(Object object, String kClassName) {
        if (object == null) {
            throw a(new IllegalStateException(kClassName + " must not be null"));
        }
    }

    private static void a(String paramName) {
        // Index 3 skips getStackTrace, a(String) and b, leaving the method that passed null to b.
        StackTraceElement stack = Thread.currentThread().getStackTrace()[3];
        String className = stack.getClassName();
        String methodName = stack.getMethodName();
        IllegalArgumentException e = new IllegalArgumentException("Parameter specified as non-null is null: method "
                + className + "." + methodName + ", parameter " + paramName);
        throw a(e);
    }

    public static boolean a(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }

    private static <T extends Throwable> T a(T exception) {
        return a(exception, c_2.class.getName());
    }

    /**
     * Keeps only the frames after the last one from classNameToDrop. For example, [c_2.a, c_2.b,
     * Foo.run, Main.main] gives lastIntrinsic 1 and keeps [Foo.run, Main.main]. With no match,
     * lastIntrinsic stays -1 and the whole trace is kept.
     */
    static <T extends Throwable> T a(T exception, String classNameToDrop) {
        StackTraceElement[] stackTrace = exception.getStackTrace();
        int size = stackTrace.length;

        int lastIntrinsic = -1;
        for (int i = 0; i < size; i++) {
            if (classNameToDrop.equals(stackTrace[i].getClassName())) {
                lastIntrinsic = i;
            }
        }

        exception.setStackTrace(Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, size));
        return exception;
    }
}
