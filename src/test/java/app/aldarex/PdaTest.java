/*
 * Starts another program window with a settings file that the jca.props property points to,
 * setting log level 1, PDA mode and a 240 by 320 size, then checks the window, toolbar and two
 * dialogs against it. It does not extend Gui and uses only its static helpers.
 */
package app.aldarex;

import static app.aldarex.Gui.*;
import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import jclass.bwt.JCButton;
import nrs.aldarex.dialog.CounterDialog;
import nrs.aldarex.dialog.EditFieldsDialog;

/** -Djca.props: the settings file for a small screen. */
public class PdaTest {

	@Test
	public void pdaModeSizesTheWindowTheDialogsAndTheToolbar() throws Exception {
		File dir = Files.createTempDirectory("props").toFile();
		Files.writeString(new File(dir, "aldarex.properties").toPath(),
			"jca.log=1\njca.pda=true\njca.width=240\njca.height=320\n");
		System.setProperty("jca.props", dir.getPath());
		AldaRex app = start();

		// size waits up to 2 s for the window to reach the size.
		assertEquals(new Dimension(240, 320), size(app, new Dimension(240, 320)));
		assertEquals(0, app.getLocation().x);
		assertEquals(1, AldaRex.getLogLevel());
		Container toolbar = (Container) ((BorderLayout) app.getLayout()).getLayoutComponent(BorderLayout.NORTH);
		assertEquals(6, all(toolbar, JCButton.class).size());

		var fields = on(EditFieldsDialog.class, d -> {
			assertEquals(new Dimension(240, 320), d.getSize());
			press(d, "Field_OK");
		});
		menu(app, "fields");
		done(fields);

		var counters = on(CounterDialog.class, d -> {
			// The counter dialog's buttons are laid out in two rows.
			Panel buttons = (Panel) all(d, JCButton.class).get(0).getParent();
			assertEquals(2, ((GridLayout) buttons.getLayout()).getRows());
			press(d, "ok");
		});
		menu(app, "counters");
		done(counters);
	}
}
