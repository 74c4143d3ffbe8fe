/*
 * Both static methods pass their arguments unchanged to the matching methods of j_2 and return its
 * result.
 */
package kotlin.g;

public final class b extends m {
    public static boolean a(CharSequence sequence) {
        return j_2.a(sequence);
    }

    public static boolean a(String string, String other, boolean ignoreCase) {
        return j_2.a(string, other, ignoreCase);
    }
}
