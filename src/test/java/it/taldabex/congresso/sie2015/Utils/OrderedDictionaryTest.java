/*
 * Checks that OrderedDictionary keeps first insertion order, replaces a repeated key's value in
 * place, and closes the gap left by a removed key. It also checks reordering by natural key order
 * or by a given comparator.
 */
package it.taldabex.congresso.sie2015.Utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class OrderedDictionaryTest {

    @Test
    public void keepsInsertionOrderThroughRemoveAndSorts() {
        OrderedDictionary<String, String> dict = new OrderedDictionary<String, String>();
        dict.insert("b", "B");
        dict.insert("c", "C");
        dict.insert("a", "A");
        // Inserting "b" again replaces its value but keeps b in first place.
        dict.insert("b", "B2");
        assertEquals(Arrays.asList("b", "c", "a"), dict.getOrderedKeys());
        // toString lists the values in key order, in brackets, with no spaces.
        assertEquals("[B2,C,A]", dict.toString());

        dict.remove("c");
        // After "c" goes, "a" moves up from index 2 to index 1.
        assertEquals("a", dict.keyAtIndex(1));
        assertEquals(2, dict.size());

        dict.sortByKeys();
        assertEquals("[A,B2]", dict.toString());
        // A reversed comparator puts "b" ahead of "a".
        dict.sortWithComparator((x, y) -> y.compareTo(x));
        assertEquals("b", dict.keyAtIndex(0));
    }
}
