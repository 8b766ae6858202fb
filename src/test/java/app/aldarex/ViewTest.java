/*
 * Tests opening a file at start-up, the View and Help menus, and the grid's headings in the shared
 * window. Before each test the database gets a Name field, a Colour category field over "red" and
 * "blue", and three cards, with both fields visible. Some tests start further windows through
 * start and dispose them afterwards.
 */
package app.aldarex;

import static app.aldarex.Gui.*;
import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import nrs.aldarex.dialog.AboutDialog;
import nrs.aldarex.dialog.PreferencesDialog;

/** Starting, the View and Help menus, and the card grid's headings. */
public class ViewTest extends Gui {

	@Before
	public void cards() {
		model.setCategory("Colours", new Vector(java.util.List.of("red", "blue")));
		model.addField(new FieldDef(FieldDef.TYPE_STRING, "Name"));
		FieldDef colour = new FieldDef(FieldDef.TYPE_CATEGORY, "Colour");
		colour.setCategory("Colours");
		model.addField(colour);
		model.setVisibleFields(new String[] { "Name", "Colour" });
		for (String[] values : new String[][] { { "Bob", "red" }, { "Ada", "blue" }, { "Cy", "red" } }) {
			Hashtable card = new Hashtable();
			card.put("Name", values[0]);
			card.put("Colour", values[1]);
			app.addCard(new Card(card));
		}
	}

	/**
	 * Reads the card store in order but only as many cards as the grid has rows, so a filter that
	 * hides rows shortens the list.
	 */
	static String names() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getRowCount(); i++)
			sb.append(app.getCards().getCard(i).getField("Name")).append(' ');
		return sb.toString();
	}

	@Test
	public void aFileGivenAtTheStartOrTheLastFileIsOpened() throws Exception {
		File file = new File(home, "start.jca");
		saveAs(app, file);
		// A path given to main is opened in the new window.
		AldaRex second = start(file.getPath());
		assertEquals("AldaRex:start.jca", second.getTitle());
		assertEquals(3, second.getCards().size());
		second.dispose();

		Properties props = new Properties();
		// With openLastFile set, a start with no arguments opens lastFile0.
		props.put("openLastFile", "true");
		props.put("lastFile0", file.getPath());
		new File(home, ".jca").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(home, ".jca/jca.properties"))) {
			props.store(out, null);
		}
		AldaRex third = start();
		assertEquals("AldaRex:start.jca", third.getTitle());
		assertEquals(3, third.getCards().size());
		third.dispose();
	}

	/**
	 * The modifiers carry Ctrl to the heading button.
	 */
	static void clickHeading(String label, int modifiers) {
		for (Button b : all(grid.getHeader(), Button.class))
			if (b.getLabel().equals(label))
				b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label, modifiers));
	}

	@Test
	public void aHeadingSortsAgainReversesAndWithCtrlOpensTheVisibleFields() throws Exception {
		// The store already holds the cards sorted by Name, not in the order added (Bob, Ada, Cy).
		assertEquals("Ada Bob Cy ", names());
		clickHeading("Colour", 0);
		assertEquals("blue", app.getCards().getCard(0).getField("Colour"));
		assertEquals("Colour", model.getSortField());
		clickHeading("Name", 0);
		assertEquals("Ada Bob Cy ", names());
		clickHeading("Name", 0);
		// Clicking the heading of the current sort field again reverses the order.
		assertEquals("Cy Bob Ada ", names());

		var prefs = on(PreferencesDialog.class, d -> {
			assertTrue(all(d, List.class).get(0).isShowing());
			assertFalse(all(d, List.class).get(3).isShowing());
			press(d, "cancel");
		});
		// Ctrl on a heading opens the preferences dialog instead of sorting.
		clickHeading("Name", ActionEvent.CTRL_MASK);
		done(prefs);
	}

	@Test
	public void eachCategoryFieldHasAMenuShowingItsCards() {
		// View is menu 3, and the submenu of the last category field is its last item.
		Menu view = app.getMenuBar().getMenu(3);
		Menu colour = (Menu) view.getItem(view.getItemCount() - 1);
		assertEquals("Colour", colour.getLabel());
		MenuItem red = colour.getItem(0);
		assertEquals("red", red.getLabel());
		red.dispatchEvent(new ActionEvent(red, ActionEvent.ACTION_PERFORMED, red.getActionCommand()));
		assertEquals(2, grid.getRowCount());
		// Only the two red cards remain; their order is not fixed, so either is accepted.
		assertTrue(names(), names().matches("(Bob Cy|Cy Bob) "));
	}

	@Test
	public void theViewMenuIsBuiltAtTheStartAndRebuiltByNew() throws Exception {
		// Deleting the settings makes the second window start from defaults.
		new File(home, ".jca/jca.properties").delete();
		AldaRex second = start();
		assertEquals("Full screen", second.getMenuBar().getMenu(3).getItem(0).getLabel());
		second.dispose();

		app.modified = false;
		menu(app, "new");
		Menu view = app.getMenuBar().getMenu(3);
		assertEquals("Full screen", view.getItem(0).getLabel());
		// After new there are no fields, so View holds only its five fixed items.
		assertEquals(5, view.getItemCount());
	}

	@Test
	public void fullScreenAndToolbarToggle() throws Exception {
		Dimension before = app.getSize();
		menu(app, "full.screen");
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// size waits for the late answer from the X server; toggling again restores the size saved
		// in before.
		assertEquals(screen, size(app, screen));
		menu(app, "full.screen");
		assertEquals(before, size(app, before));

		BorderLayout layout = (BorderLayout) app.getLayout();
		menu(app, "toolbar");
		assertNull(layout.getLayoutComponent(BorderLayout.NORTH));
		menu(app, "toolbar");
		// Toggling twice removes the toolbar and then puts it back with nine buttons.
		assertEquals(9, all((java.awt.Container) layout.getLayoutComponent(BorderLayout.NORTH), jclass.bwt.JCButton.class).size());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		var about = on(AboutDialog.class, d -> {
			assertTrue(text(d).contains("AldaRex 5.1.1"));
			press(d, "ok");
		});
		menu(app, "about");
		done(about);
	}
}
