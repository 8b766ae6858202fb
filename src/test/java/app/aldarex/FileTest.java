/*
 * Tests of the File menu that drive the shared program window through Gui's helpers, each starting
 * from the empty database Gui's newDatabase makes, plus the one card added by aCard. Every modal
 * dialog a command shows (message, file or password) needs its handler registered through on,
 * answer, chooseFile or password before menu fires the command, because menu returns only once
 * those dialogs have closed. done then waits for each handler and rethrows what it threw. Files
 * are written under the home folder that start set up.
 */
package app.aldarex;

import static app.aldarex.Gui.*;
import static org.junit.Assert.*;

import java.awt.Menu;
import java.awt.TextField;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;

import nrs.aldarex.dialog.MessageDialog;
import nrs.aldarex.dialog.PasswordDialog;

/** The File menu: new, open, recent files, save, passwords and exit. */
public class FileTest extends Gui {

	@Before
	public void aCard() {
		// JUnit 4 runs this after the superclass's newDatabase, so the field and its card go into
		// a database that is already empty.
		model.addField(new FieldDef(FieldDef.TYPE_STRING, "Name"));
		Hashtable values = new Hashtable();
		values.put("Name", "Ada");
		app.addCard(new Card(values));
	}

	/** Opens a file as the recent-files menu does, with no changes to save. */
	static void open(File file) {
		// Clearing the flag means no "Save them now?" question appears, and no handler is waiting
		// for one.
		app.modified = false;
		// The "LF:" command opens the path directly, so callers register no file dialog handler.
		menu(app, "LF:" + file.getPath());
	}

	@Test
	public void newAsksToSaveChangesThenEmpties() throws Exception {
		java.util.List<String> buttons = new java.util.ArrayList<>();
		// The card from aCard is unsaved, so new asks first; Yes leads to a file dialog for
		// saving.
		var asked = on(MessageDialog.class, d -> {
			for (java.awt.Button b : all(d, java.awt.Button.class))
				buttons.add(b.getLabel());
			press(d, "Yes");
		});
		var cancelled = on(java.awt.FileDialog.class, d -> {
			d.setFile(null);
			d.setVisible(false);
		});
		menu(app, "new");
		done(asked);
		done(cancelled);
		assertEquals("[Yes, No, Cancel]", buttons.toString());
		assertEquals(1, app.getCards().size());

		// The changes are still unsaved, so the question comes again; No discards them.
		var question = answer("No");
		menu(app, "new");
		assertTrue(done(question).contains("Save them now?"));
		assertEquals(0, model.getFieldCount());
		assertEquals(0, app.getCards().size());
		assertEquals("AldaRex", app.getTitle());
	}

	@Test
	public void saveAsThenOpenGivesTheCardsBack() throws Exception {
		File file = new File(home, "cards.jca");
		assertTrue(saveAs(app, file).contains("Saved to cards.jca"));
		assertEquals("AldaRex:cards.jca", app.getTitle());

		var chosen = chooseFile(file);
		// No unsaved changes, so "open" shows only the file dialog.
		app.modified = false;
		menu(app, "open");
		done(chosen);
		assertEquals(1, app.getCards().size());
		assertEquals("Ada", app.getCards().getCard(0).getField("Name"));
		// Loading a file leaves the database marked as unchanged.
		assertFalse(app.modified);
	}

	@Test
	public void theWholeDatabaseSurvivesSaveAndOpen() throws Exception {
		app.modified = false;
		// Clears aCard's field and card so the fields everyType adds start from an empty list.
		menu(app, "new");
		everyType(app);
		model.addCounter(new Counter("Numbers", 5, 2));
		FieldDef no = new FieldDef(FieldDef.TYPE_COUNTER, "No");
		no.setCounter("Numbers");
		model.addField(no);
		model.setDateFormat("yyyy-MM-dd");
		model.setPrepopulate(true);
		model.setShowLabels(false);
		model.setVisibleFields(new String[] { "Name", "Qty" });
		model.setSortWithSecond("Qty", "Name", CardStore.SORT_DESCENDING);
		app.getCards().getCard(0).setField("No", 1.0);
		CardGrid grid = all(app, CardGrid.class).get(0);
		grid.setColumnWidths(new int[] { 120, 60 });
		// The definitions and values are captured before saving, to compare with what the file
		// gives back.
		String fields = model.getFieldDefs().toString();
		Hashtable values = app.getCards().getCard(0).getFields();

		File file = new File(home, "all.jca");
		saveAs(app, file);
		// Emptying before opening makes every later assertion depend on the file, not on what is
		// still in memory.
		menu(app, "new");
		open(file);
		assertEquals(fields, model.getFieldDefs().toString());
		assertEquals(values, app.getCards().getCard(0).getFields());
		assertEquals("[red]", model.getCategoryItems("Colours").toString());
		assertEquals(5.0, model.getCounter("Numbers").getValue(), 0);
		assertEquals(2.0, model.getCounter("Numbers").getIncrement(), 0);
		assertEquals("yyyy-MM-dd", model.getDateFormat());
		assertTrue(model.isPrepopulate());
		assertFalse(model.isShowLabels());
		assertEquals("[Name, Qty]", model.getVisibleFieldList().toString());
		assertEquals("Qty Name 1", model.getSortField() + " " + model.getSortSecondField() + " " + model.getSortDirection());
		assertArrayEquals(new int[] { 120, 60 }, grid.getColumnWidths());
	}

	@Test
	public void saveWritesToTheOpenFile() throws Exception {
		File file = new File(home, "again.jca");
		saveAs(app, file);
		// A second card added after the first save; two cards on reopening show that "save" wrote
		// to again.jca.
		app.addCard(new Card(new Hashtable(java.util.Map.of("Name", "Bob"))));
		var saved = answer("OK");
		// A file is open, so "save" shows only its message and no file dialog.
		menu(app, "save");
		assertTrue(done(saved).contains("Saved to again.jca"));

		open(file);
		assertEquals(2, app.getCards().size());
	}

	@Test
	public void saveAsWithANameAloneSavesBesideTheOpenFile() throws Exception {
		File folder = new File(home, "beside");
		folder.mkdir();
		saveAs(app, new File(folder, "a.jca"));
		// The dialog returns a name with no folder, and the file still lands beside a.jca.
		var named = on(java.awt.FileDialog.class, d -> {
			d.setFile("b.jca");
			d.setVisible(false);
		});
		var saved = answer("OK");
		menu(app, "save.as");
		done(named);
		assertTrue(done(saved).contains("Saved to b.jca"));
		assertTrue(new File(folder, "b.jca").exists());
	}

	@Test
	public void badAndMissingFilesAreReported() throws Exception {
		File bad = new File(home, "bad.jca");
		// Text that is not a zip gives "could not be read", a missing path "does not exist"; each
		// error message needs its own handler.
		Files.writeString(bad.toPath(), "not a zip");
		var error = answer("OK");
		open(bad);
		assertTrue(done(error).contains("could not be read"));

		error = answer("OK");
		open(new File(home, "none.jca"));
		assertTrue(done(error).contains("does not exist"));
	}

	@Test
	public void recentFilesListTheLastFiveMostRecentFirst() throws Exception {
		File first = new File(home, "A.jca");
		saveAs(app, first);
		for (String name : new String[] { "B", "C", "D", "E" })
			Files.copy(first.toPath(), new File(home, name + ".jca").toPath());
		// Opening A to E and then C again: C moves to the front rather than appearing twice,
		// giving C E D B A, five entries.
		for (String name : new String[] { "A", "B", "C", "D", "E", "C" })
			open(new File(home, name + ".jca"));

		// The recent-files submenu is item 2 of the first menu.
		Menu recent = (Menu) app.getMenuBar().getMenu(0).getItem(2);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < recent.getItemCount(); i++)
			names.append(recent.getItem(i).getLabel()).append(' ');
		assertEquals("C.jca E.jca D.jca B.jca A.jca ", names.toString());
	}

	/**
	 * Types the entry and the re-entry into the next password dialog and
	 * presses OK, then Cancel if it stays open.
	 */
	static java.util.concurrent.CompletableFuture<PasswordDialog> password(String entry, String reentry) {
		return on(PasswordDialog.class, d -> {
			var fields = all(d, TextField.class);
			fields.get(0).setText(entry);
			// The set-password dialog has two fields and the opening dialog one, so the re-entry
			// may be null there.
			if (fields.size() > 1)
				fields.get(1).setText(reentry);
			press(d, "ok");
			// After a mismatch OK leaves the dialog showing, and only cancel lets the menu command
			// return.
			if (d.isShowing())
				press(d, "cancel");
		});
	}

	@Test
	public void passwordEncryptsTheFileAndIsAskedOnOpening() throws Exception {
		var mismatch = answer("OK");
		var entered = password("secret", "other");
		menu(app, "pass.set");
		assertTrue(done(mismatch).contains("do not match"));
		done(entered);
		// A mismatch leaves the password empty.
		assertEquals("", app.getPassword());

		entered = password("secret", "secret");
		menu(app, "pass.set");
		done(entered);
		File file = new File(home, "secret.jca");
		String saved = saveAs(app, file);
		// Passing the text as the assertion message shows it when the check fails.
		assertTrue(saved, saved.contains("encrypted"));
		try (ZipFile zip = new ZipFile(file)) {
			assertNotNull(zip.getEntry("Digest"));
		}

		var wrong = password("guess", null);
		var refused = answer("OK");
		open(file);
		done(wrong);
		assertTrue(done(refused).contains("Incorrect password"));
		// The refused open still leaves the database empty rather than keeping the Ada card.
		assertEquals(0, app.getCards().size());

		entered = password("secret", null);
		open(file);
		done(entered);
		assertEquals("Ada", app.getCards().getCard(0).getField("Name"));
	}

	@Test
	public void clearedPasswordSavesUnencrypted() throws Exception {
		// Sets the password directly, without the dialog, so that clearing it has something to
		// clear.
		app.setPassword("secret");
		var cleared = answer("OK");
		menu(app, "pass.clear");
		assertTrue(done(cleared).contains("without encryption"));
		File file = new File(home, "plain.jca");
		saveAs(app, file);
		try (ZipFile zip = new ZipFile(file)) {
			assertNull(zip.getEntry("Digest"));
		}
	}

	@Test
	public void exitAsksToSaveAndWritesTheSettings() throws Exception {
		// Every permission passes except exit, which throws, so System.exit ends in the catch
		// below instead of stopping the JVM; fail runs only if windowClosing returns without
		// exiting.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		// aCard's card is unsaved, so closing asks; No lets it go on to exit.
		var question = answer("No");
		try {
			app.windowClosing(new WindowEvent(app, WindowEvent.WINDOW_CLOSING));
			fail("no exit");
		} catch (SecurityException expected) {
		} finally {
			// The manager is removed in finally so later tests can exit or fail normally.
			System.setSecurityManager(null);
		}
		assertTrue(done(question).contains("Save them now?"));

		Properties props = new Properties();
		// The settings are written to .jca/jca.properties under home before the exit.
		try (FileInputStream in = new FileInputStream(new File(home, ".jca/jca.properties"))) {
			props.load(in);
		}
		assertEquals("true", props.getProperty("saveConfirmation"));
		assertEquals("true", props.getProperty("toolbar"));
		assertNotNull(props.getProperty("size"));
		assertEquals("open,save,card.new,card.edit,card.del,find,fields,categories,prefs", props.getProperty("icons"));
	}
}
