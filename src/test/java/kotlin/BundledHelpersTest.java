/*
 * Plain JUnit tests without an Android runner; every expected value is a literal.
 */
package kotlin;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The bundled kotlin/ helpers: blank and equality checks on strings, Int ranges and progressions. */
public class BundledHelpersTest {

    /**
     * Copies any Iterable into a List so it can be compared with List.of.
     */
    private static List<Integer> list(Iterable<Integer> values) {
        List<Integer> result = new ArrayList<>();
        values.forEach(result::add);
        return result;
    }

    @Test
    public void blankAndEqualityChecks() {
        assertTrue(kotlin.g.b.a(""));
        assertTrue(kotlin.g.b.a(" \t\u00a0"));
        assertFalse(kotlin.g.b.a(" a "));

        // The third argument decides case: true makes HeIc equal heic.
        assertTrue(kotlin.g.b.a("HeIc", "heic", true));
        assertFalse(kotlin.g.b.a("HeIc", "heic", false));
        assertTrue(kotlin.g.b.a(null, null, false));
        assertFalse(kotlin.g.b.a(null, "heic", true));
    }

    @Test
    public void rangesAndProgressions() {
        assertEquals(List.of(2, 3, 4, 5), list(new kotlin.f.c_2(2, 5)));
        assertTrue(new kotlin.f.c_2(5, 2).isEmpty());
        // Two empty ranges are expected to be equal whatever their bounds.
        assertEquals(new kotlin.f.c_2(1, 0), new kotlin.f.c_2(5, 2));
        assertEquals("2..5", new kotlin.f.c_2(2, 5).toString());

        // From 1 by 3, the next value, 13, passes 11, so 10 is last.
        assertEquals(List.of(1, 4, 7, 10), list(new kotlin.f.a(1, 11, 3)));
        assertEquals(List.of(10, 7, 4, 1), list(new kotlin.f.a(10, 0, -3)));
        assertEquals(List.of(), list(new kotlin.f.a(5, 1, 1)));
        // From MAX_VALUE - 4 by 2, the steps land exactly on MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, new kotlin.f.a(Integer.MAX_VALUE - 4, Integer.MAX_VALUE, 2).e());
        assertThrows(IllegalArgumentException.class, () -> new kotlin.f.a(1, 2, 0));
    }
}
