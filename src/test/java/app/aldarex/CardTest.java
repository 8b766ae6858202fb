/*
 * Exercises the card commands of the Edit menu through the running windows. Each test sets a
 * handler for the dialog it expects, fires a menu command or control event, then waits for the
 * handler and checks the cards, the grid and the model. The @Before method gives the model one
 * field per type index from 0 to 8, a "Colours" category and a "Numbers" counter. Helpers reach
 * the editor's components by field name through a Hashtable. dialogOf climbs from a component to
 * its dialog, because the handler only receives that table.
 */
package app.aldarex;

import static app.aldarex.Gui.*;
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;

import nrs.aldarex.dialog.CategoryDialog;
import nrs.aldarex.dialog.EditCardDialog;
import nrs.aldarex.dialog.FindDialog;

/** The Edit menu and the card editor, over a database with one field of each type. */
public class CardTest extends Gui {

	@Before
	public void nineFields() {
		// The category holds three items, yet the Colour choice later counts four entries, so the
		// editor shows one entry beyond the category's items.
		model.setCategory("Colours", new Vector(java.util.List.of("red", "green", "blue")));
		// The counter starts at 1 and steps by 1. A new card therefore shows No as 1.0 and leaves
		// the counter at 2.0.
		model.addCounter(new Counter("Numbers", 1, 1));
		String[] names = { "Name", "Qty", "Price", "Born", "Member", "Notes", "Colour", "No", "Total" };
		// The loop index is passed as the FieldDef type code, so each name must sit at the index
		// of its type constant. The three conditions give a category, counter or expression only
		// to the field whose type matches.
		for (int type = 0; type < names.length; type++) {
			FieldDef fd = new FieldDef(type, names[type]);
			fd.setCategory(type == FieldDef.TYPE_CATEGORY ? "Colours" : null);
			fd.setCounter(type == FieldDef.TYPE_COUNTER ? "Numbers" : null);
			// The expression is postfix: Price and Qty are pushed, then multiplied. With Price 2.5
			// and Qty 4, Total is 10.0.
			fd.setValue(type == FieldDef.TYPE_CALCULATED ? "Price Qty *" : null);
			model.addField(fd);
		}
	}

	/**
	 * Only Name, Qty and Price get values, with Price fixed at 1.0, so every other field is absent
	 * from the card.
	 */
	static Card card(String name, int qty) {
		Hashtable values = new Hashtable();
		values.put("Name", name);
		values.put("Qty", qty);
		values.put("Price", 1.0);
		return new Card(values);
	}

	/** Runs fill on the fields of the next card dialog. */
	static CompletableFuture<EditCardDialog> editor(Consumer<Hashtable> fill) {
		// Takes the first CardEditor inside the dialog and hands its name-to-component table to
		// fill.
		return on(EditCardDialog.class, d -> fill.accept(all(d, CardEditor.class).get(0).getFieldComponents()));
	}

	static void type(Hashtable fields, String name, String text) {
		((TextComponent) fields.get(name)).setText(text);
	}

	/**
	 * Some fields are shown by a Label rather than a text component, so this reads either kind.
	 */
	static String text(Hashtable fields, String name) {
		Object comp = fields.get(name);
		return comp instanceof Label ? ((Label) comp).getText() : ((TextComponent) comp).getText();
	}

	/**
	 * Name is the starting point because every card in these tests has that field.
	 */
	static EditCardDialog dialogOf(Hashtable fields) {
		java.awt.Component c = (java.awt.Component) fields.get("Name");
		while (!(c instanceof EditCardDialog))
			c = c.getParent();
		return (EditCardDialog) c;
	}

	@Test
	public void newCardStartsFromDefaultsChecksAndAddsEveryType() throws Exception {
		var done = editor(f -> {
			// Without prepopulation the date field shows its format pattern, and the counter field
			// shows the counter's next value.
			assertEquals("dd/MM/yyyy", text(f, "Born"));
			assertEquals("1.0", text(f, "No"));
			assertEquals(4, ((Choice) f.get("Colour")).getItemCount());
			EditCardDialog d = dialogOf(f);

			type(f, "Qty", "4");
			type(f, "Price", "2.5");
			// The reply is set before OK is pressed, so the refusal is answered and its text
			// captured.
			var refused = answer("OK");
			press(d, "OK");
			assertTrue(join(refused).contains("The field Name must be filled in."));
			type(f, "Name", "Ada");
			type(f, "Qty", "1.5");
			refused = answer("OK");
			press(d, "OK");
			assertTrue(join(refused).contains("1.5 is not a whole number."));
			type(f, "Qty", "4");
			type(f, "Price", "two");
			// Two replies are set here, so two messages are answered and the joined text must
			// contain the refusal.
			refused = answer("Yes", "OK");
			press(d, "OK");
			assertTrue(join(refused).contains("two is not a number."));
			type(f, "Price", "2.5");
			type(f, "Born", "soon");
			refused = answer("OK");
			press(d, "OK");
			assertTrue(join(refused).contains("Use the format dd/MM/yyyy"));
			type(f, "Born", "24/12/1990");
			((Checkbox) f.get("Member")).setState(true);
			type(f, "Notes", "one\ntwo");
			((Choice) f.get("Colour")).select("green");
			// Every value now passes its check, so OK stores the card and closes the dialog.
			press(d, "OK");
		});
		menu(app, "card.new");
		// Waits until the handler has run inside the dialog that card.new opened.
		done(done);

		Card card = app.getCards().getCard(0);
		assertEquals("Ada", card.getField("Name"));
		assertEquals(4, card.getField("Qty"));
		assertEquals(2.5, card.getField("Price"));
		assertEquals(model.parseDate("24/12/1990"), card.getField("Born"));
		assertEquals(Boolean.TRUE, card.getField("Member"));
		assertEquals("one\ntwo", card.getField("Notes"));
		assertEquals("green", card.getField("Colour"));
		// The card took the counter's value 1.0, and the counter then moved on by its step to 2.0,
		// as checked below.
		assertEquals(1.0, card.getField("No"));
		// Calculated from the entered values: 2.5 × 4 = 10.0.
		assertEquals(10.0, card.getField("Total"));
		assertEquals(2.0, model.getCounter("Numbers").getValue(), 0);
		// The new card ends up selected in the grid.
		assertEquals(0, grid.getSelectedIndex());
	}

	/**
	 * Wraps checked exceptions from done in an AssertionError, so it can be called inside the
	 * Consumer lambdas, which cannot throw them.
	 */
	static String join(CompletableFuture<String> message) {
		try {
			return done(message);
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	@Test
	public void cancellingANewCardGivesItsNumberBack() throws Exception {
		// With prepopulation on, the date field starts at today's date instead of the pattern.
		model.setPrepopulate(true);
		var done = editor(f -> {
			assertEquals(model.formatDate(new Date()), text(f, "Born"));
			press(dialogOf(f), "cancel");
		});
		menu(app, "card.new");
		done(done);
		assertEquals(0, app.getCards().size());
		// Cancelling gives back the number taken for the new card, so the counter stays at 1.0.
		assertEquals(1.0, model.getCounter("Numbers").getValue(), 0);
	}

	@Test
	public void calculatedFieldsUpdateAndAFailingExpressionIsAsked() throws Exception {
		var done = editor(f -> {
			EditCardDialog d = dialogOf(f);
			type(f, "Name", "Ada");
			type(f, "Qty", "4");
			type(f, "Price", "2.5");
			// update recalculates Total without closing the dialog.
			press(d, "update");
			assertEquals("10.0", text(f, "Total"));

			// The expression is changed on the model while the dialog is open, so evaluating it at
			// OK fails on the unknown field.
			model.getFieldByName("Total").setValue("Price nosuchfield *");
			var asked = on(nrs.aldarex.dialog.MessageDialog.class, m -> {
				assertTrue(Gui.text(m).contains("Save the card anyway?"));
				press(m, "No");
			});
			press(d, "OK");
			// thenApply turns the dialog future into a String future so join can wait on it.
			join(asked.thenApply(m -> ""));
			assertEquals("ERROR", text(f, "Total"));
			// Answering No leaves the dialog open and shows ERROR in Total.
			assertTrue(d.isShowing());
			press(d, "cancel");
		});
		menu(app, "card.new");
		done(done);
		assertEquals(0, app.getCards().size());
	}

	@Test
	public void editChangesTheSelectedCardAndADoubleClickOpensIt() throws Exception {
		app.addCard(card("Bob", 1));
		app.addCard(card("Ada", 2));
		// As the assertions show, grid row 1 and card index 1 both hold Bob here.
		grid.setSelectedIndex(1);
		var done = editor(f -> {
			assertEquals("Bob", text(f, "Name"));
			type(f, "Name", "Bea");
			press(dialogOf(f), "OK");
		});
		java.awt.List rows = all(grid, java.awt.List.class).get(0);
		// An AWT List fires ACTION_PERFORMED on a double-click, so dispatching one opens the
		// selected row in the editor.
		rows.dispatchEvent(new ActionEvent(rows, ActionEvent.ACTION_PERFORMED, ""));
		done(done);
		assertEquals("Bea", app.getCards().getCard(1).getField("Name"));
		assertEquals(2, app.getCards().size());
	}

	@Test
	public void viewIsReadOnlyWalksTheCardsAndOffersEdit() throws Exception {
		app.addCard(card("Ada", 1));
		app.addCard(card("Bob", 2));
		grid.setSelectedIndex(0);
		// With auto edit off, card.edit opens the card read-only. It is switched back on once the
		// menu call returns.
		app.setAutoEdit(false);
		var done = editor(f -> {
			EditCardDialog d = dialogOf(f);
			assertFalse(((TextField) f.get("Name")).isEditable());
			assertFalse(((Checkbox) f.get("Member")).isEnabled());
			// next and previous put a new CardEditor in the dialog, so the field table is fetched
			// again after each one.
			press(d, "next");
			f = all(d, CardEditor.class).get(0).getFieldComponents();
			assertEquals("Bob", text(f, "Name"));
			press(d, "previous");
			f = all(d, CardEditor.class).get(0).getFieldComponents();
			assertEquals("Ada", text(f, "Name"));
			// The handler for the editable dialog is set before edit is pressed, so it catches the
			// second editor.
			var editing = editor(e -> {
				assertTrue(((TextField) e.get("Name")).isEditable());
				press(dialogOf(e), "cancel");
			});
			press(d, "edit");
			join(editing.thenApply(e -> ""));
		});
		menu(app, "card.edit");
		app.setAutoEdit(true);
		done(done);
	}

	@Test
	public void deleteAndUndelete() {
		app.addCard(card("Ada", 1));
		app.addCard(card("Bob", 2));
		grid.setSelectedIndex(0);
		// Removes the selected card, Ada. undel then puts her back at index 0.
		menu(app, "card.del");
		assertEquals(1, app.getCards().size());
		assertEquals(1, grid.getRowCount());
		assertEquals("Bob", app.getCards().getCard(0).getField("Name"));
		menu(app, "card.undel");
		assertEquals(2, grid.getRowCount());
		assertEquals("Ada", app.getCards().getCard(0).getField("Name"));
	}

	@Test
	public void copyAddsASecondCardAndLeavesTheFirst() throws Exception {
		app.addCard(card("Ada", 1));
		grid.setSelectedIndex(0);
		var done = editor(f -> {
			assertEquals("Ada", text(f, "Name"));
			type(f, "Name", "Ann");
			press(dialogOf(f), "OK");
		});
		menu(app, "card.copy");
		done(done);
		assertEquals(2, app.getCards().size());
		assertEquals("Ada", app.getCards().getCard(0).getField("Name"));
		assertEquals("Ann", app.getCards().getCard(1).getField("Name"));
	}

	@Test
	public void copyToClipboardPutsTheCardsText() throws Exception {
		Card card = card("Ada", 4);
		card.setField("Member", Boolean.TRUE);
		app.addCard(card);
		grid.setSelectedIndex(0);
		menu(app, "copy.clip");
		Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// Only fields that hold a value appear, in field order, one "name: value" per line, with
		// the yes/no field written as Y.
		assertEquals("Name: Ada\nQty: 4\nPrice: 1.0\nMember: Y\n", text);
	}

	/** Searches through the find dialog, answering "search again?" with No. */
	static void find(String text, String field, boolean inResults) throws Exception {
		// The text field, choice and checkboxes are picked by position. Checkbox 1 limits the
		// search to the current results.
		var done = on(FindDialog.class, d -> {
			all(d, TextField.class).get(0).setText(text);
			all(d, Choice.class).get(0).select(field);
			all(d, Checkbox.class).get(1).setState(inResults);
			press(d, "Search");
		});
		menu(app, "find");
		done(done);
	}

	@Test
	public void findNarrowsTheGridAndShowAllBringsBackEveryCard() throws Exception {
		for (String name : new String[] { "Ada", "Adam", "Bob" })
			app.addCard(card(name, name.length()));
		// "ad" matches both Ada and Adam despite the capital A, so the match ignores case.
		find("ad", "All", false);
		assertEquals(2, grid.getRowCount());
		// Searches within the two results. Adam has Qty 4 (his name length); Ada has 3.
		find("4", "Qty", true);
		assertEquals(1, grid.getRowCount());
		// getCard(0) returns Adam, so card indices here follow the narrowed rows.
		assertEquals("Adam", app.getCards().getCard(0).getField("Name"));

		menu(app, "find.reset");
		assertEquals(3, grid.getRowCount());

		find("Ada", "Name", false);
		// "zed" finds nothing, so a "Search again?" question appears. Answering No leaves all
		// three cards showing.
		var again = answer("No");
		find("zed", "Name", false);
		assertTrue(done(again).contains("Search again?"));
		assertEquals(3, grid.getRowCount());
	}

	@Test
	public void cardsAddedDuringASearchShowWithAllCards() throws Exception {
		app.addCard(card("Ada", 1));
		app.addCard(card("Bob", 2));
		find("Bob", "Name", false);
		assertEquals(1, grid.getRowCount());

		var done = editor(f -> {
			type(f, "Name", "Cy");
			type(f, "Qty", "3");
			type(f, "Price", "1");
			press(dialogOf(f), "OK");
		});
		menu(app, "card.new");
		done(done);
		// Adding a card during a search brings back every row and selects the new card.
		assertEquals(3, grid.getRowCount());
		assertEquals(app.getCards().getTableRows().size(), grid.getRowCount());
		assertEquals("Cy", app.getCards().getCard(grid.getSelectedIndex()).getField("Name"));

		find("Bob", "Name", false);
		grid.setSelectedIndex(0);
		menu(app, "card.del");
		// Deleting and undeleting during a search shows all three cards again, with the restored
		// Bob selected.
		menu(app, "card.undel");
		assertEquals(3, grid.getRowCount());
		assertEquals("Bob", app.getCards().getCard(grid.getSelectedIndex()).getField("Name"));
	}

	@Test
	public void theCategoryButtonRefillsItsChoiceFromTheCategory() throws Exception {
		var done = editor(f -> {
			var categories = on(CategoryDialog.class, c -> {
				// The handler adds "white" to the category directly. After the dialog closes, the
				// Colour choice is refilled to five entries.
				model.addCategoryItem("Colours", "white");
				press(c, "ok");
			});
			// The first Button in the card dialog is the category button used here.
			Button more = all(dialogOf(f), Button.class).get(0);
			more.dispatchEvent(new ActionEvent(more, ActionEvent.ACTION_PERFORMED, more.getActionCommand()));
			join(categories.thenApply(c -> ""));
			Choice colour = (Choice) f.get("Colour");
			assertEquals(5, colour.getItemCount());
			assertTrue(colour.isVisible());
			press(dialogOf(f), "cancel");
		});
		menu(app, "card.new");
		done(done);
	}
}
