/*
 * Tests of the jclass.util classes that sort rows and split text, each on small inputs whose
 * results are written out in full.
 */
package jclass.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The vendored jclass.util code: sorting rows and splitting text. */
public class JCUtilTest {

	/**
	 * Wraps the cells in a Vector so that rows and tables can be nested.
	 */
	static Vector row(Object... cells) {
		return new Vector(Arrays.asList(cells));
	}

	@Test
	public void jcVectorSortsWithItsHeapSortAndMapsThePositions() {
		JCVector vector = new JCVector(new Object[] { "pear", "apple", "fig", "banana" });
		int[] moved = new int[4];
		// Sorts positions 0 to 3 inclusive; moved maps each old index to its new one: pear 0 to 3,
		// apple 1 to 0, fig stays 2, banana 3 to 1.
		vector.sort(0, 3, (a, b) -> ((String) a).compareTo((String) b), moved);
		assertEquals("[apple, banana, fig, pear]", vector.toString());
		assertArrayEquals(new int[] { 3, 0, 2, 1 }, moved);

		// Sorting only positions 1 to 2, descending, swaps banana and fig and leaves the ends
		// alone.
		vector.sort(1, 2, (a, b) -> ((String) b).compareTo((String) a));
		assertEquals("[apple, fig, banana, pear]", vector.toString());
	}

	@Test
	public void jcqsortOrdersRowsByAColumnEitherWay() {
		Vector rows = row(row("b", 2), row("a", 10), row("c", 1));
		// Sorting b, a, c by column 0 gives positions 1, 0, 2.
		assertArrayEquals(new int[] { 1, 0, 2 }, new JCqsort(rows, null).sort(0));
		assertEquals("[[a, 10], [b, 2], [c, 1]]", rows.toString());
		// The column already runs 10, 2, 1, so descending changes nothing; ascending then compares
		// numbers, giving 1, 2, 10 rather than string order.
		new JCqsort(rows, null).sort(1, JCqsort.DESCENDING);
		assertEquals("[[a, 10], [b, 2], [c, 1]]", rows.toString());
		new JCqsort(rows, null).sort(1);
		assertEquals("[[c, 1], [b, 2], [a, 10]]", rows.toString());
	}

	@Test
	public void jcVectorRefilledShorterGrowsWithNulls() {
		JCVector vector = new JCVector(new Object[] { "a", "b", "c" });
		vector.setElements(new Object[] { "x" });
		vector.ensureSize(2);
		// Setting index 3 in a two-element vector fills the gap with null, giving size 4.
		vector.setElement(3, "y");
		assertEquals("[x, null, null, y]", vector.toString());
	}

	@Test
	public void jcqsortRestoresMixedRowsAndPutsAShortPivotRowFirst() {
		Vector rows = row(row("b"), "x", row("a"));
		// A cell that is not a row makes sort return null, yet the rows still end in order with x
		// last.
		assertNull(new JCqsort(rows, null).sort(0));
		assertEquals("[[a], [b], x]", rows.toString());
		rows = row(row(), row("B"), row("A"));
		// An empty row sorts before all others.
		new JCqsort(rows, null).sort(0);
		assertEquals("[[], [A], [B]]", rows.toString());
	}

	@Test
	public void jcStringTokenizerSplitsFieldsAndReadsWords() {
		// A backslash keeps the separator in the field and turns n into a newline; an empty field
		// stays as "".
		assertArrayEquals(new String[] { "a", "", "b,c", "d\ne" }, JCStringTokenizer.split("a,,b\\,c,d\\ne", ','));
		JCStringTokenizer words = new JCStringTokenizer("  one two\tthree ");
		assertEquals("one", words.nextWord());
		assertEquals("two", words.nextWord());
		assertEquals("three", words.nextWord());
		assertNull(words.nextWord());
		JCStringTokenizer raw = new JCStringTokenizer("a\\,b,c");
		// With escapes off the backslash still keeps "a\,b" one field but stays in the text.
		raw.processEscapes = false;
		assertEquals(2, raw.countFields(','));
		assertEquals("a\\,b", raw.nextField(','));
		assertEquals("c", raw.nextField(','));
	}
}
