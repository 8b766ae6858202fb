/*
 * Runs CSV import and export, and the catalog export, through their dialogs on files in the test
 * home directory. Checks cover the fields that get defined, the cards read back and the exact text
 * written. The csv helper fills a CsvDialog by control position. The static textDelimiter lets one
 * test switch the delimiter; that test restores it in a finally block, because the other tests
 * read the same static.
 */
package app.aldarex;

import static app.aldarex.Gui.*;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.TextField;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import nrs.aldarex.dialog.CatalogDialog;
import nrs.aldarex.dialog.CsvDialog;

/** CSV import and export, and the catalog export. */
public class CsvTest extends Gui {

	/** The text delimiter the CSV dialogs are set to. */
	static String textDelimiter = "\"";

	/** Runs a CSV import or export through its dialog; more answers the messages it shows. */
	static void csv(String command, File file, boolean header, String... answers) throws Exception {
		// The replies are set before the menu command, so messages shown during the run are
		// answered. done(messages) waits for them after the dialog's handler has finished.
		var messages = answer(answers);
		var done = on(CsvDialog.class, d -> {
			all(d, TextField.class).get(0).setText(file.getPath());
			// Choice 1 is the text delimiter and choice 2 the encoding. Every checkbox takes the
			// header flag.
			all(d, Choice.class).get(1).select(textDelimiter);
			all(d, Choice.class).get(2).select("UTF8");
			for (Checkbox box : all(d, Checkbox.class))
				box.setState(header);
			press(d, "ok");
			// If ok leaves the dialog open, cancel closes it so the handler does not leave it
			// showing.
			if (d.isShowing())
				press(d, "cancel");
		});
		menu(app, command);
		done(done);
		done(messages);
	}

	@Test
	public void importWithAHeaderRowDefinesTheFields() throws Exception {
		File file = new File(home, "in.csv");
		// The quoted "Bob, Jr" keeps its comma inside one value.
		Files.writeString(file.toPath(), "Name,Town\nAda,Paris\n\"Bob, Jr\",Rome\n");
		csv("csv.import", file, true);
		// With a header row and no fields defined, the header names become the fields.
		assertEquals("[Name, Town]", model.getFieldNames().toString());
		assertEquals(2, app.getCards().size());
		assertEquals("Bob, Jr", app.getCards().getCard(1).getField("Name"));
		assertEquals("Rome", app.getCards().getCard(1).getField("Town"));
	}

	@Test
	public void importWithoutHeaderOrFieldsIsRefused() throws Exception {
		File file = new File(home, "bare.csv");
		Files.writeString(file.toPath(), "Ada,Paris\n");
		var refused = answer("OK");
		csv("csv.import", file, false);
		assertTrue(done(refused).contains("Define the fields first"));
		assertEquals(0, app.getCards().size());
	}

	@Test
	public void aValueThatDoesNotParseStopsTheImportWithItsError() throws Exception {
		model.addField(new FieldDef(FieldDef.TYPE_STRING, "Name"));
		model.addField(new FieldDef(FieldDef.TYPE_INTEGER, "Qty"));
		File file = new File(home, "bad.csv");
		Files.writeString(file.toPath(), "Ada,4\nBob,x\n");
		var shown = answer("OK");
		csv("csv.import", file, false);
		// Ada's line is imported before Bob's "x" fails integer parsing. The message carries the
		// parser's text, and Ada's card stays with Qty 4.
		assertEquals("Error reading a value from the CSV file:\nFor input string: \"x\"\n", done(shown));
		assertEquals(4, app.getCards().getCard(0).getField("Qty"));

		Files.writeString(file.toPath(), "Cy,5,6,\n");
		shown = answer("OK");
		csv("csv.import", file, false);
		assertEquals("Line 1 has more values than there are fields.\n", done(shown));
	}

	@Test
	public void exportWritesEveryCardAndAsksBeforeOverwriting() throws Exception {
		everyType(app);
		File file = new File(home, "out.csv");
		csv("csv.export", file, true, "OK");
		// Strings are quoted and numbers bare, the yes/no field is written as true, and the
		// newline in Notes becomes a space.
		assertEquals("Name,Qty,Price,Born,Member,Notes,Colour\n\"Ada\",4,2.5,24/12/1990,true,\"one two\",\"red\"\n",
			Files.readString(file.toPath()));

		Files.writeString(file.toPath(), "keep");
		// The file already exists, and the "No" reply declines the overwrite, so its content
		// stays.
		csv("csv.export", file, true, "No");
		assertEquals("keep", Files.readString(file.toPath()));
	}

	@Test
	public void exportedCardsImportBackWithTheirTypes() throws Exception {
		everyType(app);
		// The second card has only a Name, so its empty values must import back as absent fields.
		app.addCard(new Card(new java.util.Hashtable(java.util.Map.of("Name", "Bob"))));
		Card[] exported = { app.getCards().getCard(0), app.getCards().getCard(1) };
		File file = new File(home, "types.csv");
		csv("csv.export", file, false, "OK");
		app.getCards().clear();
		csv("csv.import", file, false);
		assertEquals(2, app.getCards().size());
		for (int i = 0; i < 2; i++)
			assertEquals(exported[i].getFields(), app.getCards().getCard(i).getFields());

		// A Y in the Member column imports as Boolean.TRUE.
		Files.writeString(file.toPath(), "Cy,,,,Y,,\n");
		csv("csv.import", file, false);
		assertEquals(Boolean.TRUE, app.getCards().getCard(2).getField("Member"));
	}

	@Test
	public void withNoTextDelimiterValuesAreBareAndKeepTheirSpaces() throws Exception {
		model.addField(new FieldDef(FieldDef.TYPE_STRING, "Name"));
		model.addField(new FieldDef(FieldDef.TYPE_STRING, "Town"));
		model.addField(new FieldDef(FieldDef.TYPE_STRING, "Notes"));
		app.addCard(new Card(new java.util.Hashtable(java.util.Map.of("Name", "Alice", "Town", "New York"))));
		File file = new File(home, "none.csv");
		textDelimiter = "<none>";
		try {
			csv("csv.export", file, false, "OK");
			assertEquals("Alice,New York,\n", Files.readString(file.toPath()));
			app.getCards().clear();
			csv("csv.import", file, false);
		} finally {
			textDelimiter = "\"";
		}
		assertEquals("New York", app.getCards().getCard(0).getField("Town"));
	}

	@Test
	public void catalogExportWritesTheItemsOfACategory() throws Exception {
		var refused = answer("OK");
		menu(app, "cat.export");
		// With no categories defined, the command is refused.
		assertTrue(done(refused).contains("no categories"));

		model.setCategory("Colours", new Vector(java.util.List.of("red", "green", "blue")));
		File file = new File(home, "colours.txt");
		var messages = answer("OK", "OK");
		var done = on(CatalogDialog.class, d -> {
			// The first ok, pressed before the path is set, draws the "does not exist" message.
			// The second ok writes one item per line.
			press(d, "ok");
			all(d, TextField.class).get(0).setText(file.getPath());
			press(d, "ok");
		});
		menu(app, "cat.export");
		done(done);
		String texts = done(messages);
		// The success message names only the file, not its full path.
		assertTrue(texts, texts.contains("does not exist") && texts.contains("Exported to colours.txt"));
		assertEquals(java.util.List.of("red", "green", "blue"), Files.readAllLines(file.toPath()));
	}
}
