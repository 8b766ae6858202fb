package app.aldarex;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import nrs.aldarex.dialog.MessageDialog;

/**
 * Drives the program as a user would: starts it as main does, fires menu
 * commands, and answers its modal dialogs from another thread. Test classes
 * extending it share one program window, with a new database for each test.
 */
public class Gui {

	protected static AldaRex app;
	protected static DataModel model = DataModel.getInstance();
	protected static CardGrid grid;

	@BeforeClass
	public static void startProgram() throws Exception {
		app = start();
		grid = all(app, CardGrid.class).get(0);
	}

	/** A test that hangs on a dialog fails instead of stopping the run. */
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	@Before
	public void newDatabase() {
		app.modified = false;
		menu(app, "new");
	}

	/** The home folder the program keeps its settings in, new for each test class. */
	public static File home;

	/** Starts the program through main, with a new home folder, and returns its window. */
	public static AldaRex start(String... args) throws IOException {
		if (home == null) {
			home = Files.createTempDirectory("aldarex").toFile();
			System.setProperty("user.home", home.getPath());
		}
		AldaRex.main(args);
		Frame[] frames = Frame.getFrames();
		for (int i = frames.length - 1; i >= 0; i--) {
			if (frames[i] instanceof AldaRex && frames[i].isShowing())
				return (AldaRex) frames[i];
		}
		throw new AssertionError("no window");
	}

	/** A field of each type but counter and calculated, and a card with a value in each. */
	public static void everyType(AldaRex app) throws Exception {
		DataModel model = DataModel.getInstance();
		model.setCategory("Colours", new Vector(java.util.List.of("red")));
		String[] names = { "Name", "Qty", "Price", "Born", "Member", "Notes", "Colour" };
		for (int type = 0; type < names.length; type++) {
			FieldDef fd = new FieldDef(type, names[type]);
			fd.setCategory(type == FieldDef.TYPE_CATEGORY ? "Colours" : null);
			model.addField(fd);
		}
		Hashtable values = new Hashtable();
		values.put("Name", "Ada");
		values.put("Qty", 4);
		values.put("Price", 2.5);
		values.put("Born", model.parseDate("24/12/1990"));
		values.put("Member", Boolean.TRUE);
		values.put("Notes", "one\ntwo");
		values.put("Colour", "red");
		app.addCard(new Card(values));
	}

	/** Fires a menu or toolbar command; returns once its dialogs have closed. */
	public static void menu(AldaRex aldarex, String command) {
		aldarex.actionPerformed(new ActionEvent(aldarex, ActionEvent.ACTION_PERFORMED, command));
	}

	/** Windows already taken by a handler. */
	static Set<Window> claimed = Collections.synchronizedSet(new HashSet<>());

	/**
	 * Runs the handler, on another thread, on the next window of the given
	 * type that shows. get() on the result waits for it and rethrows its failure.
	 */
	public static <T extends Window> CompletableFuture<T> on(Class<T> type, Consumer<T> handler) {
		CompletableFuture<T> done = new CompletableFuture<>();
		Thread t = new Thread(() -> {
			try {
				long end = System.currentTimeMillis() + 10000;
				while (System.currentTimeMillis() < end) {
					for (Window w : Window.getWindows()) {
						if (type.isInstance(w) && w.isShowing() && blocking(w) && claimed.add(w)) {
							handler.accept(type.cast(w));
							done.complete(type.cast(w));
							return;
						}
					}
					Thread.sleep(50);
				}
				throw new AssertionError("no " + type.getSimpleName() + " shown");
			} catch (Throwable ex) {
				done.completeExceptionally(ex);
				for (Window w : Window.getWindows())
					if (type.isInstance(w))
						w.dispose();
			}
		});
		t.setDaemon(true);
		t.start();
		return done;
	}

	/**
	 * Whether the window, if a modal dialog, has entered its modal loop: a
	 * dialog closed before that leaves the thread that showed it blocked.
	 */
	static boolean blocking(Window w) throws ReflectiveOperationException {
		if (!(w instanceof Dialog) || !((Dialog) w).isModal())
			return true;
		Field loop = Dialog.class.getDeclaredField("secondaryLoop");
		loop.setAccessible(true);
		return loop.get(w) != null;
	}

	/** The window's size once it is the expected one or 2 s have passed: the X server answers late. */
	public static Dimension size(Window w, Dimension expected) throws InterruptedException {
		for (int i = 0; i < 40 && !expected.equals(w.getSize()); i++)
			Thread.sleep(50);
		return w.getSize();
	}

	/** Waits for a handler started by on() and rethrows what it threw. */
	public static <T> T done(CompletableFuture<T> handled) throws Exception {
		try {
			return handled.get(20, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException ex) {
			if (ex.getCause() instanceof Error)
				throw (Error) ex.getCause();
			throw (Exception) ex.getCause();
		}
	}

	/** Saves through "save as" and its file dialog, confirming the message; returns its text. */
	public static String saveAs(AldaRex aldarex, File file) throws Exception {
		var chosen = chooseFile(file);
		var saved = answer("OK");
		menu(aldarex, "save.as");
		done(chosen);
		return done(saved);
	}

	/** Answers the next file dialog with the given file. */
	public static CompletableFuture<FileDialog> chooseFile(File file) {
		return on(FileDialog.class, d -> {
			d.setDirectory(file.getParent());
			d.setFile(file.getName());
			d.setVisible(false);
		});
	}

	/** Presses the given buttons of the next messages, one each, and returns their texts. */
	public static CompletableFuture<String> answer(String... buttons) {
		CompletableFuture<String> texts = CompletableFuture.completedFuture("");
		for (String button : buttons)
			texts = texts.thenCompose(before -> on(MessageDialog.class, d -> press(d, button))
				.thenApply(d -> before + text(d)));
		return texts;
	}

	/** Presses an AWT Button by its label, or sends a JClass button's command. */
	public static void press(Window w, String labelOrCommand) {
		for (Button b : all(w, Button.class)) {
			if (labelOrCommand.equals(b.getLabel())) {
				b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
				return;
			}
		}
		((JCActionListener) w).actionPerformed(new JCActionEvent(w, ActionEvent.ACTION_PERFORMED, labelOrCommand));
	}

	/** The texts of all labels in a window, one per line. */
	public static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Label l : all(c, Label.class))
			sb.append(l.getText()).append('\n');
		return sb.toString();
	}

	/** Every component of the given type in the tree, in order. */
	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}
}
