/*
 * Runs the CsvParser and PostfixCalculator tools through their main methods, capturing what they
 * print, and drives a PostfixCalculator directly.
 */
package nrs.csv;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/** The two command-line tools. */
public class ToolsTest {

	static String output(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Captures standard output; finally restores it even if main throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void csvParserPrintsEachValueWithItsLine() throws Exception {
		File csv = File.createTempFile("values", ".csv");
		Files.writeString(csv.toPath(), "a;'b; c'\nd;e\n");
		// The flags set ';' as separator and '\'' as quote, so the quoted value keeps its
		// separator and space; lines are counted from 0.
		String printed = output(() -> CsvParser.main(new String[] { "-csv", csv.getPath(), "-f", ";", "-t", "'" }));
		assertEquals("CSV value on line 0: 'a'\nCSV value on line 0: 'b; c'\n"
			+ "CSV value on line 1: 'd'\nCSV value on line 1: 'e'\n", printed);
	}

	@Test
	public void postfixCalculatorPrintsTheExpressionAndResult() {
		// (3 + 4) * 2 gives 14.0; "3 +" as a single argument leaves + with one number.
		assertEquals("3 4 + 2 * = 14.0\n", output(() -> PostfixCalculator.main(new String[] { "3", "4", "+", "2", "*" })));
		assertEquals("Not enough numbers on stack for operand\n", output(() -> PostfixCalculator.main(new String[] { "3 +" })));
	}

	@Test
	public void operandsKeepTheirOrderAndMathFunctionsApply() {
		PostfixCalculator calc = new PostfixCalculator();
		// Operands keep their order: 7 - 2 is 5, 2 pow 10 is 1024, and 5 * 1024 is 5120.
		calc.parseCalculation("7 2 - 2 10 pow *");
		assertEquals(5120.0, calc.peekValue(), 0);
		calc.clear();
		try {
			// An unknown token throws IllegalArgumentException naming it.
			calc.parseCalculation("1 nosuch +");
			fail();
		} catch (IllegalArgumentException expected) {
			assertEquals("nosuch isn't a number, operand or function", expected.getMessage());
		}
	}

	@Test
	public void onlyWholeOperatorsCountAndIntegralFunctionsApply() {
		// Only a whole operator counts, so "<" is rejected.
		assertEquals("< isn't a number, operand or function\n", output(() -> PostfixCalculator.main(new String[] { "3", "4", "<" })));
		// round 2.5 gives 3, getExponent 1024 gives 10, and their sum is 13.0.
		assertEquals("2.5 round 1024 getExponent + = 13.0\n",
			output(() -> PostfixCalculator.main(new String[] { "2.5", "round", "1024", "getExponent", "+" })));
	}
}
