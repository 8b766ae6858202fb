/*
 * Covers the Database menu by scripting each dialog in turn: field definitions and their order,
 * categories, counters, the database comment, statistics and preferences. Each test then checks
 * the model, the cards and the application settings. Nested dialogs are handled by setting a
 * handler with on or answer before pressing the button that opens them. join unwraps results
 * inside lambdas. Controls are picked by position, so the tests depend on each dialog's layout
 * order.
 */
package app.aldarex;

import static app.aldarex.Gui.*;
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.junit.Test;

import nrs.aldarex.dialog.CategoryDialog;
import nrs.aldarex.dialog.CounterDialog;
import nrs.aldarex.dialog.EditCommentDialog;
import nrs.aldarex.dialog.EditFieldsDialog;
import nrs.aldarex.dialog.FieldEditDialog;
import nrs.aldarex.dialog.InputDialog;
import nrs.aldarex.dialog.PreferencesDialog;
import nrs.aldarex.dialog.SelectFieldDialog;

/** The Database menu: fields, categories, counters, comments, statistics and preferences. */
public class DatabaseTest extends Gui {

	static void field(int type, String name) {
		model.addField(new FieldDef(type, name));
	}

	/**
	 * The arguments alternate name and value, so their count must be even.
	 */
	static Card card(Object... namesAndValues) {
		Hashtable values = new Hashtable();
		for (int i = 0; i < namesAndValues.length; i += 2)
			values.put(namesAndValues[i], namesAndValues[i + 1]);
		return new Card(values);
	}

	/** Types the text into the next input dialog and presses OK. */
	static CompletableFuture<InputDialog> input(String text) {
		return on(InputDialog.class, d -> {
			all(d, TextField.class).get(0).setText(text);
			press(d, "ok");
		});
	}

	/**
	 * Like CardTest.join but generic, and it returns the handler's result.
	 */
	static <T> T join(CompletableFuture<T> handled) {
		try {
			return done(handled);
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	/** Fills the next field dialog (name, type, category) and presses OK. */
	static void fieldDialog(EditFieldsDialog fields, String command, String name, int type, String category) {
		var filled = on(FieldEditDialog.class, d -> {
			all(d, TextField.class).get(0).setText(name);
			Choice typeChoice = all(d, Choice.class).get(0);
			typeChoice.select(type);
			// Choice.select does not notify item listeners, so an ItemEvent is dispatched to let
			// the dialog react to the new type.
			typeChoice.dispatchEvent(new ItemEvent(typeChoice, ItemEvent.ITEM_STATE_CHANGED, typeChoice.getSelectedItem(), ItemEvent.SELECTED));
			if (category != null)
				all(d, Choice.class).get(1).select(category);
			press(d, "ok");
		});
		// The handler is set first, then the button that opens the field dialog is pressed.
		press(fields, command);
		join(filled);
	}

	static void fields(Consumer<EditFieldsDialog> work) throws Exception {
		var done = on(EditFieldsDialog.class, d -> {
			work.accept(d);
			// Field_OK closes the fields dialog once work has run.
			press(d, "Field_OK");
		});
		menu(app, "fields");
		done(done);
	}

	@Test
	public void fieldsAreAddedAndBadDefinitionsRefused() throws Exception {
		model.setCategory("Colours", new Vector(java.util.List.of("red")));
		fields(d -> {
			fieldDialog(d, "Field_New", "Name", FieldDef.TYPE_STRING, null);
			// Three refusals follow: an empty name, the duplicate name "Name", and a category
			// field with no category chosen.
			var refused = answer("OK", "OK", "OK");
			var cancelled = on(FieldEditDialog.class, f -> {
				press(f, "ok");
				all(f, TextField.class).get(0).setText("Name");
				press(f, "ok");
				all(f, TextField.class).get(0).setText("Colour");
				// No ItemEvent is sent after this select, and no category is chosen, so OK is
				// refused with "Select a category first."
				all(f, Choice.class).get(0).select(FieldDef.TYPE_CATEGORY);
				press(f, "ok");
				// A refused definition leaves the dialog open.
				assertTrue(f.isShowing());
				press(f, "cancel");
			});
			press(d, "Field_New");
			join(cancelled);
			String texts = join(refused);
			assertTrue(texts, texts.contains("Enter a field name.") && texts.contains("already exists")
				&& texts.contains("Select a category first."));
			fieldDialog(d, "Field_New", "Colour", FieldDef.TYPE_CATEGORY, "Colours");
			// The new field is selected in the list at index 1.
			assertEquals(1, all(d, List.class).get(0).getSelectedIndex());
		});
		assertEquals("Name,String,true", model.getField(0).toString());
		assertEquals("Colour,Category,false,Colours", model.getField(1).toString());
	}

	@Test
	public void anEditedFieldKeepsItsColumnAndConvertsItsValues() throws Exception {
		field(FieldDef.TYPE_STRING, "Name");
		field(FieldDef.TYPE_STRING, "Age");
		model.setVisibleFields(new String[] { "Name", "Age" });
		app.addCard(card("Name", "Ada", "Age", "36"));
		app.addCard(card("Name", "Bob", "Age", "old"));
		fields(d -> {
			all(d, List.class).get(0).select(1);
			// Renames Age to Years and makes it an integer. "36" converts to 36, "old" fails and
			// becomes null, the old Age value is dropped and the visible column keeps its place.
			fieldDialog(d, "Field_Edit", "Years", FieldDef.TYPE_INTEGER, null);
		});
		assertEquals("[Name, Years]", model.getVisibleFieldList().toString());
		assertEquals(36, app.getCards().getCard(0).getField("Years"));
		assertNull(app.getCards().getCard(1).getField("Years"));
		assertNull(app.getCards().getCard(0).getField("Age"));
	}

	@Test
	public void aYesNoFieldCannotBecomeTheFirst() throws Exception {
		field(FieldDef.TYPE_STRING, "Name");
		field(FieldDef.TYPE_BOOLEAN, "Member");
		field(FieldDef.TYPE_STRING, "Town");
		fields(d -> {
			List list = all(d, List.class).get(0);
			list.select(1);
			var refused = answer("OK");
			// Member is a yes/no field and may not move into first place.
			press(d, "Field_Up");
			assertTrue(join(refused).contains("cannot be the first field"));
			list.select(0);
			refused = answer("Yes", "OK");
			// Yes confirms the delete of Name, which is then refused because Member would become
			// first.
			press(d, "Field_Delete");
			assertTrue(join(refused).contains("which cannot become the first field"));
			list.select(2);
			// Town moves to index 1, giving Name, Town, Member, so deleting it leaves Name and
			// Member.
			press(d, "Field_Up");
			assertEquals(1, list.getSelectedIndex());
			var confirmed = answer("Yes");
			press(d, "Field_Delete");
			join(confirmed);
		});
		assertEquals("[Name, Member]", model.getFieldNames().toString());
	}

	@Test
	public void theFieldMovedIntoFirstPlaceBecomesMandatory() throws Exception {
		field(FieldDef.TYPE_STRING, "Name");
		field(FieldDef.TYPE_STRING, "City");
		fields(d -> {
			all(d, List.class).get(0).select(0);
			// City becomes first and is made mandatory, and Name keeps its own flag.
			press(d, "Field_Down");
		});
		assertEquals("[City, Name]", model.getFieldNames().toString());
		assertTrue(model.getField(0).isMandatory());
		assertTrue(model.getField(1).isMandatory());
	}

	@Test
	public void categoriesAndTheirItemsAreEdited() throws Exception {
		var done = on(CategoryDialog.class, d -> {
			// Each input handler is set before its button, and join waits until it has typed and
			// confirmed.
			var named = input("Colours");
			press(d, "New");
			join(named);
			for (String item : new String[] { "red", "green", "blue" }) {
				var added = input(item);
				press(d, "add");
				join(added);
			}
			List items = all(d, List.class).get(0);
			items.select(1);
			// Trace: red, green, blue; moving item 1 up gives green, red, blue; item 2 becomes
			// navy; deleting item 1 removes red, leaving green, navy.
			press(d, "up");
			items.select(2);
			var edited = input("navy");
			press(d, "edit");
			join(edited);
			items.select(1);
			press(d, "delete");
			var renamed = input("Hues");
			press(d, "Rename");
			join(renamed);
			var again = input("Hues");
			press(d, "New");
			join(again);
			// The surrounding spaces are trimmed, so the category ends up named Tones.
			var spaced = input(" Tones ");
			press(d, "Rename");
			join(spaced);
			press(d, "ok");
		});
		menu(app, "categories");
		done(done);
		assertEquals("[green, navy]", model.getCategoryItems("Tones").toString());
		assertNull(model.getCategoryItems("Colours"));
		assertNull(model.getCategoryItems("Hues"));
	}

	@Test
	public void aCategoryInUseIsNotRemoved() throws Exception {
		model.setCategory("Colours", new Vector());
		FieldDef colour = new FieldDef(FieldDef.TYPE_CATEGORY, "Colour");
		colour.setCategory("Colours");
		model.addField(colour);
		var done = on(CategoryDialog.class, d -> {
			all(d, Choice.class).get(0).select("Colours");
			// Yes confirms the removal, and OK answers the refusal that follows.
			var refused = answer("Yes", "OK");
			press(d, "Remove");
			assertTrue(join(refused).contains("A field uses this category."));
			press(d, "ok");
		});
		menu(app, "categories");
		done(done);
		assertNotNull(model.getCategoryItems("Colours"));
	}

	@Test
	public void countersAreAddedCheckedUpdatedAndKeptWhileUsed() throws Exception {
		var done = on(CounterDialog.class, d -> {
			var named = input("Numbers");
			press(d, "new");
			join(named);
			FieldDef no = new FieldDef(FieldDef.TYPE_COUNTER, "No");
			no.setCounter("Numbers");
			// The field is added while the dialog is open, so the later delete finds the counter
			// in use.
			model.addField(no);

			var fields = all(d, TextField.class);
			// Text field 0 is the value and field 1 the increment, matching the checks on 10 and 5
			// at the end.
			fields.get(1).setText("0");
			var refused = answer("OK");
			press(d, "update");
			assertTrue(join(refused).contains("The increment cannot be zero."));
			fields.get(0).setText("ten");
			refused = answer("OK");
			press(d, "update");
			assertTrue(join(refused).contains("must be numbers"));
			fields.get(0).setText("10");
			fields.get(1).setText("5");
			var updated = answer("OK");
			press(d, "update");
			assertTrue(join(updated).contains("Counter updated."));

			refused = answer("Yes", "OK");
			press(d, "delete");
			assertTrue(join(refused).contains("The counter is used by the field No."));
			press(d, "ok");
		});
		menu(app, "counters");
		done(done);
		Counter numbers = model.getCounter("Numbers");
		assertEquals(10.0, numbers.getValue(), 0);
		assertEquals(5.0, numbers.getIncrement(), 0);
	}

	@Test
	public void theCommentIsKeptInTheSavedFile() throws Exception {
		field(FieldDef.TYPE_STRING, "Name");
		app.addCard(card("Name", "Ada"));
		// The text holds &, < and > and a newline, all of which must come back unchanged after
		// saving and loading.
		String comment = "Fish & chips\n<not a tag>";
		var done = on(EditCommentDialog.class, d -> {
			all(d, TextArea.class).get(0).setText(comment);
			press(d, "OK");
		});
		menu(app, "comments");
		done(done);
		assertTrue(app.modified);

		File file = new File(home, "comment.jca");
		saveAs(app, file);
		app.modified = false;
		menu(app, "LF:" + file.getPath());
		assertEquals(comment, app.getCards().getInfo());
	}

	@Test
	public void databaseStatisticsCountCardsAndFields() throws Exception {
		field(FieldDef.TYPE_STRING, "Name");
		field(FieldDef.TYPE_INTEGER, "Qty");
		app.addCard(card("Name", "Ada"));
		var shown = answer("OK");
		menu(app, "db.stats");
		String stats = done(shown);
		// Only the text up to "Created: " is checked; the date after it is not.
		assertTrue(stats, stats.contains("Cards: 1\nFields: 2\nCreated: "));
	}

	/** Shows the statistics of a field through the select-field dialog. */
	static String fieldStats(String name) throws Exception {
		var selected = on(SelectFieldDialog.class, d -> {
			all(d, Choice.class).get(0).select(name);
			press(d, "OK");
		});
		var shown = answer("OK");
		menu(app, "field.stats");
		done(selected);
		return done(shown);
	}

	@Test
	public void fieldStatisticsCoverAllCardsDuringASearch() throws Exception {
		field(FieldDef.TYPE_STRING, "Name");
		field(FieldDef.TYPE_INTEGER, "Qty");
		field(FieldDef.TYPE_DATE, "Born");
		app.addCard(card("Name", "Ada", "Qty", 1, "Born", model.parseDate("01/01/2000")));
		app.addCard(card("Name", "Bob", "Qty", 3, "Born", model.parseDate("01/01/2010")));
		// The search narrows the grid to Ada, yet the statistics below cover both cards.
		app.search("Ada", "Name", false, false);

		// From Qty 1 and 3: minimum 1, maximum 3, total 4, average 2.
		assertEquals("Minimum: 1\nMaximum: 3\nTotal: 4\nAverage: 2\n", fieldStats("Qty"));
		String dates = fieldStats("Born");
		assertTrue(dates, dates.startsWith("Earliest: 01/01/2000\nLatest: 01/01/2010\nMidpoint: "));
	}

	@Test
	public void preferencesSetTheDatabaseAndTheApplication() throws Exception {
		field(FieldDef.TYPE_STRING, "Name");
		field(FieldDef.TYPE_DATE, "Born");
		var done = on(PreferencesDialog.class, d -> {
			// This choice is found by its component name rather than its position.
			Choice date = all(d, Choice.class).stream().filter(c -> "DATE".equals(c.getName())).findFirst().get();
			date.select("yyyy-MM-dd HH:mm");
			// Choice.select does not notify listeners, so the ItemEvent is sent by hand.
			date.dispatchEvent(new ItemEvent(date, ItemEvent.ITEM_STATE_CHANGED, "yyyy-MM-dd HH:mm", ItemEvent.SELECTED));
			// The first checkbox is the save confirmation, checked below through
			// isSaveConfirmation.
			all(d, Checkbox.class).get(0).setState(false);
			List allFields = all(d, List.class).get(0);
			allFields.select(0);
			press(d, "field_add");
			// List 3 holds the selected icons. Removing one leaves the 8 counted below.
			List selectedIcons = all(d, List.class).get(3);
			selectedIcons.select(0);
			press(d, "icon_remove");
			press(d, "ok");
		});
		menu(app, "prefs");
		done(done);
		assertEquals("yyyy-MM-dd HH:mm", model.getDateFormat());
		java.util.Date time = new java.util.GregorianCalendar(1990, 11, 24, 10, 30).getTime();
		assertEquals("1990-12-24 10:30", model.formatDate(time));
		assertEquals("[Name, Born]", model.getVisibleFieldList().toString());
		assertFalse(app.isSaveConfirmation());
		assertEquals(8, app.getSettings().getIcons().size());
		app.setSaveConfirmation(true);

		// Cancel keeps the earlier settings, so the icon count stays at 8.
		done = on(PreferencesDialog.class, d -> press(d, "cancel"));
		menu(app, "prefs");
		done(done);
		assertEquals(8, app.getSettings().getIcons().size());
		app.modified = false;
		// A new database is back to dd/MM/yyyy, so the date format belongs to each database rather
		// than to the application.
		menu(app, "new");
		assertEquals("24/12/1990", model.formatDate(time));
	}
}
