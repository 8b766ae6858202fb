package app.aldarex;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import nrs.aldarex.dialog.AboutDialog;
import nrs.aldarex.dialog.CatalogDialog;
import nrs.aldarex.dialog.CategoryDialog;
import nrs.aldarex.dialog.CounterDialog;
import nrs.aldarex.dialog.CsvDialog;
import nrs.aldarex.dialog.EditCardDialog;
import nrs.aldarex.dialog.EditCommentDialog;
import nrs.aldarex.dialog.EditFieldsDialog;
import nrs.aldarex.dialog.FindDialog;
import nrs.aldarex.dialog.MessageDialog;
import nrs.aldarex.dialog.PasswordDialog;
import nrs.aldarex.dialog.PreferencesDialog;
import nrs.aldarex.dialog.SelectFieldDialog;
import nrs.aldarex.archive.DatabaseArchive;

import nanoxml.XMLElement;

public class AldaRex  extends Frame
	implements ActionListener, ItemListener, JCActionListener, Observer, WindowListener {

	public static final String VERSION = "5.1.1";


	private DataModel 		database = DataModel.getInstance();
	private CardStore		cards;
	private CardGrid 		cardTable = null;
	public static IconSet	settings = new IconSet();
	private File 			currentFile = null;
	private Panel 			toolbar = null;
	private Menu			viewMenu;
	private Menu			recentMenu;
	private String 			searchText = null;
	private boolean 		searchMatchCase = false;
	private String 			searchField = null;


	private static final int	RECENT_LIMIT = 5;
	private String[] 		recentFiles = new String[RECENT_LIMIT];


	private transient String password = "";

	private static int		logLevel = 0;

	private Dimension		savedSize = null;

	private long			createdDate = 0L;
	private long			modifiedDate = 0L;

	private static final ResourceBundle messages = ResourceBundle.getBundle("nrs.aldarex.props.msgs");

	public boolean modified = false;

	public static Font font = new Font("SansSerif", Font.PLAIN, 12);
	private boolean toolbarVisible = true;
	private boolean saveConfirmation = true;
	private boolean openLastFile = true;
	private boolean autoEdit = true;
	private boolean wordWrap = true;

	private static final String FILE_EXTENSION = ".jca";
	private static final String CONFIG_FILE_NAME = "jca.properties";
	private static final String SYSTEM_PROPS_KEY = "jca.props";
	private static final String PROPS_FILE_NAME = "aldarex.properties";

	private static final String AUTO_EDIT_KEY = "autoEdit";
	private static final String FONT_KEY = "font";
	private static final String OPEN_LAST_FILE_KEY = "openLastFile";
	private static final String SAVE_CONFIRMATION_KEY = "saveConfirmation";
	private static final String TOOLBAR_KEY = "toolbar";
	private static final String WORD_WRAP_KEY = "wordWrap";

	/**
	 * Constructor that doesn't display UI.
	 */
	public AldaRex(boolean noGUI) {
	}

	public AldaRex() {
		super("AldaRex");
		this.addWindowListener(this);

		cards = new CardStore(this);
		cardTable = new CardGrid(this);
		cards.addObserver(cardTable);
		cards.addObserver(this);

		database.addObserver(cards);
		database.addObserver(this);

		ResourceBundle labels = AldaRex.getMenuBundle();
		recentMenu = new Menu(labels.getString("open.recent"));

		setLayout(new BorderLayout());
		add(cardTable, BorderLayout.CENTER);

		modified = false;
	}

	/**
	 * Write a log message to stdout
	 * @param message text to output
	 * @param level level at which to display
	 */
	public static void log(String message, int level) {
		if (level <= logLevel) {
			System.out.println(message);
		}
	}

	/**
	 * Gets logging level.
	 */
	public static int getLogLevel() {
		return(logLevel);
	}

	public static void main(String[] args) {

		String cmdLineFile = null;


		/* locate properties file given by the jca.props system property */
		String props = System.getProperty(AldaRex.SYSTEM_PROPS_KEY);

		if (props != null) {
			File propsFile = new File(props, AldaRex.PROPS_FILE_NAME);
			Properties jprops = new Properties();
			try {
				FileInputStream in = new FileInputStream(propsFile);
				jprops.load(in);
				in.close();
			}
			catch (Exception ex) {
				System.err.println("Properties file not found at " + propsFile.getAbsolutePath());
				return;
			}

			String log = jprops.getProperty("jca.log", "0");
			try {
				logLevel = Integer.parseInt(log);
				if (logLevel < 0) {
					logLevel = 0;
				}
				else if (logLevel > 9) {
					logLevel = 9;
				}
			}
			catch (NumberFormatException nfex) {
				log("Log level is not a number", 0);
			}

			log("Logging level set to " + logLevel, 3);


			String pdaStr = jprops.getProperty("jca.pda", "false");
			log("jca.pda=" + pdaStr, 3);


			String width = jprops.getProperty("jca.width");
			log("jca.width=" + width, 3);

			String height = jprops.getProperty("jca.height");
			log("jca.height=" + height, 3);

			if (pdaStr.equalsIgnoreCase("true")) {
				settings.setPdaMode(true);
				log("PDA flag set", 3);
			}


			try {
				if (width != null) {
					settings.setOverrideWidth(Integer.parseInt(width));
				}
				if (height != null) {
					settings.setOverrideHeight(Integer.parseInt(height));
				}
			}
			catch (NumberFormatException nfex) {
				log("Invalid width/height", 0);
			}
		}

		/* see if a file has been passed on the command line */

		if (args.length > 0) {
			log("File specified on command line", 3);
			File f = new File(args[0]);
			if (f.exists()) {
				cmdLineFile = f.getAbsolutePath();
			}
			else {
				System.err.println(args[0] + " doesn't exist!");
			}
		}

		AldaRex aldarex = new AldaRex();
		String lastFile = aldarex.loadProperties();
		aldarex.showToolbar();
		aldarex.pack();
		aldarex.positionWindow();
		aldarex.buildMenuBar();
		aldarex.setVisible(true);

		if (cmdLineFile != null) {
			log("Reading command line file: " + cmdLineFile, 6);
			try {
				aldarex.openFile(cmdLineFile);
			}
			catch (Exception ex) {
				MessageFormat msgFormat = new MessageFormat(aldarex.getMessage("cannot.open.file"));
				MessageDialog.showMessage(aldarex, aldarex.getMessage("error"), MessageDialog.TYPE_OK, msgFormat.format(new Object[] { cmdLineFile }));
			}
		}
		else if (lastFile != null) {
			log("Reading last opened file: " + lastFile, 6);
			File f = new File(lastFile);
			if (f.exists()) {
				try {
					aldarex.openFile(lastFile);
				}
				catch (IOException ioex) {
					System.err.println("Cannot open last file: " + ioex.getMessage());
				}
			}
			else {
				log("Last opened file doesn't exist", 2);
			}
		}
	}

	public void positionWindow() {
		if (settings.isPdaMode()) {
			this.setLocation(0, 0);
		}
		else {
			if (settings.getInitLocationX() > -1) {
				this.setLocation(settings.getInitLocationX(), settings.getInitLocationY());
			}
			else {
				centerOn(this, this);
			}
		}
	}

	/**
	 * Add items to menu
	 */
	private void addMenuItems(Menu menu, Object[] miObjs, ResourceBundle labels) {
		MenuItem mi = null;
		for (int i = 0; i < miObjs.length; i++) {
			Object miObj = miObjs[i];
			if (miObj instanceof String) {
				String miName = (String)miObjs[i];
				if (miName.length() == 0) {
					menu.addSeparator();
				}
				else {
					boolean elipsis = false;
					String miKey;
					if (miName.endsWith("...")) {
						elipsis = true;
						miKey = miName.substring(0, miName.length() - 3);
					}
					else {
						miKey = miName;
					}
					miName = labels.getString(miKey);
					if (elipsis) {
						miName += "...";
					}
					mi = new MenuItem(miName);
					mi.setActionCommand(miKey);
					mi.addActionListener(this);
					menu.add(mi);
				}
			}
			else if (miObj instanceof MenuShortcut) {
				if (! settings.isPdaMode()) {
					mi.setShortcut((MenuShortcut)miObj);
				}
			}
			else if (miObj instanceof Menu) {
				menu.add((Menu)miObj);
			}
		}
	}

	private void buildMenuBar() {
		ResourceBundle labels = AldaRex.getMenuBundle();

		MenuBar bar = new MenuBar();

		Menu fileMenu = new Menu(labels.getString("file"));
		Object[] fileMenuItems = { 	"new", new MenuShortcut(KeyEvent.VK_N),
										"open...", new MenuShortcut(KeyEvent.VK_O),
										recentMenu,
										"",
										"save", new MenuShortcut(KeyEvent.VK_S),
										"save.as...", new MenuShortcut(KeyEvent.VK_A),
										"pass.set...", new MenuShortcut(KeyEvent.VK_P, true),
										"pass.clear",
										"",
										"csv.import...", "csv.export...", "cat.export...",
										"",
										"exit", new MenuShortcut(KeyEvent.VK_E)
									};

		addMenuItems(fileMenu, fileMenuItems, labels);
		bar.add(fileMenu);

		fileMenuItems = null;

		Menu editMenu = new Menu(labels.getString("edit"));
		Object[] editMenuItems = {
										"card.new", new MenuShortcut(KeyEvent.VK_N, true), "card.edit", new MenuShortcut(KeyEvent.VK_E, true),
										"card.del", new MenuShortcut(KeyEvent.VK_DELETE), "card.undel", new MenuShortcut(KeyEvent.VK_Z),
										"",
										"card.copy", new MenuShortcut(KeyEvent.VK_C), "copy.clip", new MenuShortcut(KeyEvent.VK_B),
										"",
										"find...", new MenuShortcut(KeyEvent.VK_F), "find.reset", new MenuShortcut(KeyEvent.VK_R),
									};


		addMenuItems(editMenu, editMenuItems, labels);
		bar.add(editMenu);

		editMenuItems = null;

		bar.add(editMenu);

		Menu dbMenu = new Menu(labels.getString("db"));
		Object[] dbMenuItems = {
										"fields...", new MenuShortcut(KeyEvent.VK_F, true),
										 "categories...", new MenuShortcut(KeyEvent.VK_C, true),
										"counters...",
										"comments...",
										"",
										"db.stats",
										"field.stats...",
										"",
										"prefs...", new MenuShortcut(KeyEvent.VK_P)
									};

		addMenuItems(dbMenu, dbMenuItems, labels);
		bar.add(dbMenu);

		dbMenuItems = null;


		viewMenu = new Menu(labels.getString("view"));
		rebuildViewMenu();
		bar.add(viewMenu);

		Menu helpMenu = new Menu(labels.getString("help"));

		MenuItem about = new MenuItem(labels.getString("about"));
		about.setActionCommand("about");
		about.addActionListener(this);

		helpMenu.add(about);

		bar.add(helpMenu);

		setMenuBar(bar);
	}

	public void rebuildToolbar() {
		JCButton button;

		if (toolbar == null) {
			toolbar = new Panel(new FlowLayout(FlowLayout.LEFT, 1, 0));
		}
		else {
			toolbar.removeAll();
		}



		Vector buttons = AldaRex.settings.getIcons();
		IconEntry icon;
		for (Enumeration enm = buttons.elements(); enm.hasMoreElements();) {
			icon = (IconEntry)enm.nextElement();
			button = new JCButton(null, loadImageByName(icon.getGraphic()), 0);
			button.setActionCommand(icon.getKey());
			button.addActionListener(this);
			toolbar.add(button);
		}
		toolbar.validate();
	}

	private void showToolbar() {
		if (toolbarVisible) {
			rebuildToolbar();
			add(toolbar, BorderLayout.NORTH);
			validate();
		}
	}

	private void hideToolbar() {
		if (toolbar != null) {
			remove(toolbar);
			validate();
		}
		toolbar = null;
	}

	/**
	 * Handle notification on presses from JC buttons.
	 */
	public void actionPerformed(JCActionEvent e) {
		ActionEvent ae = new ActionEvent(e.getSource(), e.getID(), e.getActionCommand());
		actionPerformed(ae);
	}

	/**
	 * Handle notification on regular action events.
	 */
	public void actionPerformed(ActionEvent e) {

		String ac = e.getActionCommand();
		log("ActionCommand: " + ac, 6);
		if (ac.equals("new")) {
			newFile();
		}
		else if (ac.equals("open")) {
			try {
				openFile(null);
			}
			catch (Exception ex) {
				String[] lines = { getMessage("error.open"), ex.getMessage() };
				MessageDialog.showMessage(this, getMessage("cannot.open"), MessageDialog.TYPE_OK, lines);
				currentFile = null;
			}
		}
		else if (ac.equals("save")) {
			saveFile();
		}
		else if (ac.equals("save.as")) {
			saveFileAs();
		}
		else if (ac.equals("pass.set")) {
			showPasswordDialog();
		}
		else if (ac.equals("pass.clear")) {
			clearPassword();
		}
		else if (ac.equals("csv.import")) {
			importCsv();
		}
		else if (ac.equals("csv.export")) {
			exportCsv();
		}
		else if (ac.equals("cat.export")) {
			exportCatalog();
		}
		else if (ac.equals("exit")) {
			this.exit();
		}
		else if (ac.equals("card.copy")) {
			editCard(false, true, true);
		}
		else if (ac.equals("copy.clip")) {
			copyToClipboard();
		}
		else if (ac.equals("find")) {
			showFindDialog();
		}
		else if (ac.equals("find.reset")) {
			cards.clearSearch();
		}
		else if (ac.startsWith("card.new")) {
			editCard(true, true, false);
		}
		else if (ac.equals("card.edit")) {
			editCard(false, this.autoEdit, false);
		}
		else if (ac.startsWith("card.del")) {
			this.deleteCard();
		}
		else if (ac.equals("card.undel")) {
			this.undeleteCard();
		}
		else if (ac.equals("fields")) {
			this.showFields();
		}
		else if (ac.equals("categories")) {
			this.showCategories();
		}
		else if (ac.equals("counters")) {
			this.showCounters();
		}
		else if (ac.equals("comments")) {
			showComments();
		}
		else if (ac.equals("db.stats")) {
			showStats(null);
		}
		else if (ac.equals("field.stats")) {
			showFieldStats();
		}
		else if (ac.equals("prefs")) {
			showPreferences(false);
		}
		else if (ac.equals("full.screen")) {
			toggleFullScreen();
		}
		else if (ac.equals("toolbar")) {
			this.itemStateChanged(null);
		}
		else if (ac.equals("about")) {
			this.showAbout();
		}
		else if (ac.startsWith("LF:")) {
			String file = ac.substring(3);
			try {
				this.openFile(file);
			}
			catch (Exception ex) {
				MessageDialog.showMessage(this, getMessage("error.open"), MessageDialog.TYPE_OK, ex.getMessage());
			}
		}
		else if (ac.startsWith("CAT:")) {
			String catitem = ac.substring(4);
			String field = catitem.substring(0, catitem.indexOf(";"));
			String item = catitem.substring(catitem.indexOf(";") + 1);
			search(item, field, true, false);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		if (toolbarVisible) {
			toolbarVisible = false;
			hideToolbar();
		} else {
			toolbarVisible = true;
			showToolbar();
		}
	}

	private boolean changesLeftUnsaved() {
		if (modified) {
			int response = MessageDialog.showMessage(this, getMessage("save.changes"), MessageDialog.TYPE_YES_NO_CANCEL, getMessage("data.save"));
			switch (response) {
				case MessageDialog.RESULT_YES:
					// a cancelled or failed save leaves the changes unsaved, and stops
					saveFile();
					return modified;
				case MessageDialog.RESULT_NO:
					return false;
				default:
					return true;
			}
		}
		return false;
	}

	private void showFindDialog() {
		FindDialog findDialog = new FindDialog(this, searchText, searchField, searchMatchCase);
		findDialog.pack();
		centerOn(this, findDialog);
		findDialog.setVisible(true);
	}

	private void newFile() {
		if (changesLeftUnsaved()) {
			return;
		}
		resetData();
	}

	private void resetData() {
		cards.clear();
		cardTable.clearRows();
		database.reset();
		rebuildViewMenu();

		currentFile = null;
		modified = false;
		password = "";
		searchText = null;
		searchMatchCase = false;
		searchField = null;
		createdDate = (new Date()).getTime();
		setTitle("AldaRex");
	}

	private void openFile(String loadFile) throws IOException {

		if (changesLeftUnsaved()) {
			return;
		}

		File fileToOpen;

		if (loadFile == null) {
			FileDialog openDialog = new FileDialog(this, getMessage("open.file"), FileDialog.LOAD);
			String dir;
			if (currentFile != null) {
				dir = currentFile.getParent();
			}
			else {
				dir = System.getProperty("user.home");
			}
			openDialog.setDirectory(dir);
			openDialog.setVisible(true);

			String openFile = openDialog.getFile();
			dir = openDialog.getDirectory();

			if (openFile == null) {
				return;
			}

			fileToOpen = new File(dir, openFile);
		}
		else {
			fileToOpen = new File(loadFile);
			if (!fileToOpen.exists()) {
				MessageDialog.showMessage(this, getMessage("error"), MessageDialog.TYPE_OK, getMessage("no.file"));
				return;
			}
		}

		log("Loading file " + fileToOpen.getAbsolutePath(), 3);

		resetData();

		currentFile = fileToOpen;

		try {
			DatabaseArchive archive = new DatabaseArchive(this);
			if (archive.load(currentFile)) {
				setTitle("AldaRex:" + currentFile.getName());
				modified = false;
			}
		}
		catch (Exception ex) {
			MessageDialog.showMessage(this, getMessage("error"), MessageDialog.TYPE_OK, getMessage("errorfile"));
			System.err.println(ex.getMessage());
			ex.printStackTrace();
			currentFile = null;
		}
		finally {
			if (currentFile != null) {
				addRecentFile(currentFile.getAbsolutePath());
			}
			rebuildViewMenu();
		}

		log("Finished opening file", 5);
	}

	private void rebuildViewMenu() {
		ResourceBundle labels = AldaRex.getMenuBundle();
		Enumeration cEnum;
		Vector fields;

		if (viewMenu.getItemCount() > 0) {
			viewMenu.removeAll();
		}

		MenuItem cMI = new MenuItem(labels.getString("full.screen"));
		cMI.setActionCommand("full.screen");
		cMI.addActionListener(this);
		viewMenu.add(cMI);

		CheckboxMenuItem cbMI = new CheckboxMenuItem(labels.getString("toolbar"), toolbarVisible);
		cbMI.setActionCommand("toolbar");
		cbMI.addItemListener(this);
		viewMenu.add(cbMI);

		viewMenu.addSeparator();

		cMI = new MenuItem(labels.getString("all"));
		cMI.setActionCommand("find.reset");
		cMI.addActionListener(this);
		viewMenu.add(cMI);
		viewMenu.addSeparator();

		/* add categories */
		fields = database.getFieldDefs();
		FieldDef fd;
		cEnum = fields.elements();
		while (cEnum.hasMoreElements()) {
			fd = (FieldDef)cEnum.nextElement();
			if (fd.getType() == FieldDef.TYPE_CATEGORY) {
				String cat = fd.getCategory();
				String field = fd.getName();
				Menu catMenu = new Menu(field);

				Vector catItems = database.getCategoryItems(cat);
				String item;
				Enumeration iEnum = catItems.elements();
				while (iEnum.hasMoreElements()) {
					item = (String)iEnum.nextElement();
					cMI = new MenuItem(item);
					cMI.setActionCommand("CAT:" + field + ";" + item);
					cMI.addActionListener(this);
					catMenu.add(cMI);
				}
				viewMenu.add(catMenu);
			}
		}
	}

	private void addRecentFile(String file) {
		int i;

		for (i = 0; i < RECENT_LIMIT; i++) {
			if (recentFiles[i] != null && file.equals(recentFiles[i])) {
				for (int j = i + 1; j < RECENT_LIMIT; j++) {
					recentFiles[j - 1] = recentFiles[j];
				}
				break;
			}
		}

		for (i = RECENT_LIMIT - 1; i > 0; i--) {
			recentFiles[i] = recentFiles[i - 1];
		}
		recentFiles[0] = file;

		recentMenu.removeAll();
		for (i = 0; i < RECENT_LIMIT; i++) {
			if (recentFiles[i] != null) {
				File f = new File(recentFiles[i]);
				MenuItem lfMI = new MenuItem(f.getName());
				lfMI.setActionCommand("LF:" + recentFiles[i]);
				lfMI.addActionListener(this);
				recentMenu.add(lfMI);
			}
		}
	}

	private void saveFile() {
		log("Save", 9);

		modifiedDate = (new Date()).getTime();
		if (createdDate == 0L) {
			createdDate = modifiedDate;
		}

		if (cards.size() == 0 && modified == false) {
			MessageDialog.showMessage(this, getMessage("no.data"), MessageDialog.TYPE_OK, getMessage("no.data.save"));
			return;
		}

		if (currentFile == null) {
			log("No file specified", 5);
			FileDialog saveDialog = new FileDialog(this, getMessage("save.to"), FileDialog.SAVE);
			saveDialog.setDirectory(System.getProperty("user.home"));
			saveDialog.setFile("aldarex.jca");
			saveDialog.setVisible(true);
			String saveFile = saveDialog.getFile();
			String dir = saveDialog.getDirectory();
			saveDialog.dispose();

			if (saveFile == null) {
				return;
			}

			currentFile = new File(dir, saveFile);
		}

		log("File to save to: " + currentFile.getAbsolutePath(), 5);

		MessageFormat msgFormat = new MessageFormat(getMessage("saved.to"));

		try {
			DatabaseArchive archive = new DatabaseArchive(this);
			archive.save(currentFile, password);
			modified = false;
			if (saveConfirmation) {

				String[] fargs = { currentFile.getName() };
				String[] msgLines;
				if (password.length() > 0) {
					msgLines = new String[2];
					msgLines[0] = msgFormat.format(fargs);
					msgLines[1] = getMessage("file.enc");
				}
				else {
					msgLines = new String[1];
					msgLines[0] = msgFormat.format(fargs);
				}

				MessageDialog.showMessage(this, getMessage("saved"), MessageDialog.TYPE_OK, msgLines);
			}
			addRecentFile(currentFile.getAbsolutePath());
		}
		catch (Exception ex) {
			msgFormat = new MessageFormat(getMessage("cannot.save"));

			String msg = (ex.getMessage() == null ? getMessage("unknown.error") : ex.getMessage());
			String[] msgLines = { msgFormat.format(new Object[] { currentFile.getName() }), msg };
			MessageDialog.showMessage(this, getMessage("error"), MessageDialog.TYPE_OK, msgLines);
		}
		setTitle("AldaRex:" + currentFile.getName());

		log("Finished save", 9);
	}

	private void saveFileAs() {
		log("Save file as", 9);

		if (cards.size() == 0 && database.getFieldCount() == 0) {
			MessageDialog.showMessage(this, getMessage("error"), MessageDialog.TYPE_OK, getMessage("no.data.save"));
			return;
		}

		FileDialog saveDialog = new FileDialog(this, getMessage("save.to"), FileDialog.SAVE);
		if (currentFile != null) {
			saveDialog.setDirectory(currentFile.getParent());
			saveDialog.setFile(currentFile.getName());
		}
		else {
			saveDialog.setDirectory(System.getProperty("user.home"));
			saveDialog.setFile("aldarex.jca");
		}
		saveDialog.setVisible(true);
		String newCardFile = saveDialog.getFile();
		saveDialog.dispose();

		if (newCardFile != null) {
			currentFile = new File(saveDialog.getDirectory(), newCardFile);
			saveFile();
		}

		log("Finished save file as", 9);
	}

	void exportCsv() {
		if (cards.size() == 0 && database.getFieldCount() == 0) {
			MessageDialog.showMessage(this, getMessage("error"), MessageDialog.TYPE_OK, getMessage("no.data.export"));
			return;
		}

		CsvDialog csvD = new CsvDialog(this, CsvDialog.EXPORT);
		csvD.pack();
		centerOn(this, csvD);
		csvD.setVisible(true);
	}

	void importCsv() {
		CsvDialog csvD = new CsvDialog(this, CsvDialog.IMPORT);
		csvD.pack();
		centerOn(this, csvD);
		csvD.setVisible(true);
	}

	private void exportCatalog() {
		Hashtable cats = database.getCategories();
		if (cats == null || cats.size() == 0) {
			MessageDialog.showMessage(this, getMessage("error"), MessageDialog.TYPE_OK, getMessage("no.cats"));
			return;
		}

		CatalogDialog ced = new CatalogDialog(this);
		ced.pack();
		centerOn(this, ced);
		ced.setVisible(true);
	}

	public void editCard(boolean newCard, boolean editing, boolean copy) {
		EditCardDialog cDialog;

		if (database.getFieldCount() == 0) {
			MessageDialog.showMessage(this, getMessage("error"), MessageDialog.TYPE_OK, getMessage("no.fields.def"));
			return;
		}

		if (newCard) {
			cDialog = new EditCardDialog(this, null, false, true, -1);	/* set editable */
		}
		else {
			int selIndex = cardTable.getSelectedIndex();
			if (selIndex < 0) return;

			Card card = cards.getCard(selIndex);
			cDialog = new EditCardDialog(this, card, copy, editing, selIndex);
		}
		cDialog.pack();
		if (settings.isPdaMode()) {
			cDialog.setSize(this.getSize());
		}
		centerOn(this, cDialog);
		cDialog.setVisible(true);
	}

	public int moveSelection(int direction) {
		int selIndex = cardTable.getSelectedIndex();
		if (selIndex < 0) {
			return 0;
		}
		selIndex += direction;

		int numRows = cardTable.getRowCount();
		if (selIndex < 0) {
			selIndex = numRows - 1;
		} else if (selIndex >= numRows) {
			selIndex = 0;
		}
		cardTable.setSelectedIndex(selIndex);
		return(selIndex);
	}

	private void deleteCard() {
		int selection = cardTable.getSelectedIndex();
		if (selection > -1) {
			cards.deleteCard(selection);
			if (selection > 0) {
				selection--;
			}
			else {
				selection = 0;
			}
			cardTable.setSelectedIndex(selection);
			modified = true;
		}
	}

	private void undeleteCard() {
		cards.undeleteCard();
		modified = true;
	}

	public void showCategories() {
		CategoryDialog catDialog = new CategoryDialog(this, true);
		catDialog.pack();
		centerOn(this, catDialog);
		catDialog.setVisible(true);
	}

	private void showFields() {
		EditFieldsDialog fieldsDialog = new EditFieldsDialog(this);
		fieldsDialog.pack();
		centerOn(this, fieldsDialog);
		fieldsDialog.setVisible(true);
	}

	public Dimension getMinimumSize() {
		return new Dimension(240, 282);
	}

	public Dimension getPreferredSize() {
		int width = (settings.getOverrideWidth() == 0 ? 600 : settings.getOverrideWidth());
		int height = (settings.getOverrideHeight() == 0 ? 400 : settings.getOverrideHeight());
		return new Dimension(width, height);
	}

	public Dimension getMaximumSize() {
		if (settings.isPdaMode()) {
			return getPreferredSize();
		}
		else {
	   		Toolkit tk = Toolkit.getDefaultToolkit();
			return tk.getScreenSize();
		}
	}

	private void exit() {
		if (changesLeftUnsaved()) {
			return;
		}
		try {
			saveProperties();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		this.setVisible(false);
		this.dispose();
		System.exit(0);
	}

	/**
	 * Position a window relative to another: offset on the desktop,
	 * centred in PDA mode
	 */
	public static void centerOn(Window parent, Window win) {

		if (! settings.isPdaMode()) {
			Point p = parent.getLocation();
			win.setLocation(p.x + 50, p.y + 50);
		}
		else {
			Dimension outer, window;
			int x, y;
			outer = parent.getSize();
			if (outer.height == 0 || outer.width == 0) {
				outer = new Dimension(settings.getOverrideWidth(), settings.getOverrideHeight());
			}
			window = win.getSize();
			x = (outer.width - window.width) / 2;
			y = (outer.height - window.height) / 2;
			win.setLocation(x, y);
		}
	}

	void showPreferences(boolean visibleFields) {
		Dialog prefDialog = new PreferencesDialog(this, visibleFields);
		prefDialog.pack();
		centerOn(this, prefDialog);
		prefDialog.setVisible(true);
		cardTable.setFont(font);
		cardTable.validate();
	}

	private void saveProperties() {
		log("Saving properties", 9);
		Properties props = new Properties();

		props.put(SAVE_CONFIRMATION_KEY, new Boolean(saveConfirmation).toString());
		props.put(OPEN_LAST_FILE_KEY, new Boolean(openLastFile).toString());
		props.put(AUTO_EDIT_KEY, new Boolean(autoEdit).toString());
		props.put(WORD_WRAP_KEY, new Boolean(wordWrap).toString());

		String fontString = font.getName() + "," + font.getStyle() + "," + font.getSize();
		props.put(FONT_KEY, fontString);

		props.put(TOOLBAR_KEY, new Boolean(toolbarVisible).toString());

		for (int i = 0; i < recentFiles.length; i++) {
			if (recentFiles[i] != null) {
				props.put("lastFile" + i, recentFiles[i]);
			}
		}

		if (! settings.isPdaMode()) {
			Dimension size = getSize();
			Point location = getLocationOnScreen();
			props.put("size", size.width + "x" + size.height);
			props.put("location", location.x + "," + location.y);
		}

		Vector userIcons = settings.getIcons();
		if (userIcons.size() > 0) {
			StringBuffer sb = new StringBuffer();
			IconEntry icon;
			for (Enumeration enm = userIcons.elements(); enm.hasMoreElements();) {
				icon = (IconEntry)enm.nextElement();
				sb.append(icon.getKey());
				sb.append(",");
			}
			sb.setLength(sb.length() - 1);
			props.put("icons", sb.toString());
		}

		try {
			File propsDir = new File(System.getProperty("user.home"), ".jca");
			propsDir.mkdirs();

			File saveFile = new File(propsDir, CONFIG_FILE_NAME);
			FileOutputStream fos = new FileOutputStream(saveFile);
			props.store(fos, "AldaRex properties - do not edit");
			fos.close();
		}
		catch (IOException ioe) {
			MessageDialog.showMessage(this, getMessage("cannot.save"), MessageDialog.TYPE_OK, getMessage("props.save.failed"));
			log(ioe.getMessage(), 0);
		}
		log("Finished saving properties", 9);
	}

	private String loadProperties() {
		Properties props = new Properties();
		String lastFile = null;
		log("Reading properties", 9);

		try {
			File home = new File(System.getProperty("user.home"));
			File f = new File(home, ".jca/" + CONFIG_FILE_NAME);
			log("Checking for properties file " + f.getAbsolutePath(), 7);

			if (!f.exists()) {
				log("No properties file", 6);
				return null;
			}
			log("Properties file exists", 5);

			FileInputStream fis = new FileInputStream(f);
			props.load(fis);
			fis.close();

			/* boolean flags */

			String savConf = props.getProperty(SAVE_CONFIRMATION_KEY);
			if (savConf != null) {
				saveConfirmation = new Boolean(savConf).booleanValue();
			}
			log("Save confirmation=" + saveConfirmation, 5);

			String opLast = props.getProperty(OPEN_LAST_FILE_KEY);
			if (opLast != null) {
				openLastFile = new Boolean(opLast).booleanValue();
			}
			log("Open last file=" + openLastFile, 5);

			String ae = props.getProperty(AUTO_EDIT_KEY);
			if (ae != null) {
				autoEdit = new Boolean(ae).booleanValue();
			}
			log("Auto edit=" + autoEdit, 5);

			String ww = props.getProperty(WORD_WRAP_KEY);
			if (ww != null) {
				wordWrap = new Boolean(ww).booleanValue();
			}
			log("Word wrap=" + wordWrap, 5);

			/* font */

			String fontString = props.getProperty(FONT_KEY);
			if (fontString != null) {
				StringTokenizer st = new StringTokenizer(fontString, ",");
				if (st.countTokens() == 3) {
					try {
						font = new Font(st.nextToken(), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
					}
					catch (NumberFormatException nfex) {
						System.err.println("Bad font: " + fontString);
					}
				}
				cardTable.setFont(font);
				cardTable.validate();
			}
			log("Font=" + font, 5);

			/* toolbar */

			String tb = props.getProperty(TOOLBAR_KEY);
			if (tb != null) {
				toolbarVisible = new Boolean(tb).booleanValue();
			}

			/* last files */

			log("Updating last opened menu", 9);

			for (int i = 0; i < RECENT_LIMIT; i++) {
				lastFile = props.getProperty("lastFile" + i);
				if (lastFile != null) {
					f = new File(lastFile);
					MenuItem lfMI = new MenuItem(f.getName());
					lfMI.setActionCommand("LF:" + f.getAbsolutePath());
					lfMI.addActionListener(this);
					recentMenu.add(lfMI);

					recentFiles[i] = lastFile;
				}
			}

			log("Finished updating last opened menu", 9);

			/* set size if present */

			if (! settings.isPdaMode()) {
				log("Running on desktop", 5);
				String size = props.getProperty("size");
				int pos;
				if (size != null) {
					try {
						pos = size.indexOf("x");
						if (pos > 0) {
							String w = size.substring(0, pos);
							String h = size.substring(pos + 1);
							settings.setOverrideWidth(Integer.parseInt(w));
							settings.setOverrideHeight(Integer.parseInt(h));
						}
					}
					catch (Exception ex) {
					}
				}

				String location = props.getProperty("location");
				if (location != null) {
					try {
						pos = location.indexOf(",");
						if (pos > 0) {
							String x = location.substring(0, pos);
							String y = location.substring(pos + 1);
							settings.setInitLocationX(Integer.parseInt(x));
							settings.setInitLocationY(Integer.parseInt(y));
						}
					}
					catch (Exception ex) {
					}
				}
			}

			/* user icons */

			String icons = props.getProperty("icons");
			if (icons != null) {
				StringTokenizer st = new StringTokenizer(icons, ",");
				String[] iconArray = new String[st.countTokens()];
				int i = 0;
				while (st.hasMoreTokens()) {
					iconArray[i++] = st.nextToken();
				}
				settings.setIconsByKey(iconArray);
				rebuildToolbar();
			}

			if (openLastFile) {
				lastFile = props.getProperty("lastFile0");
			}
			else {
				lastFile = null;
			}
		}
		catch (IOException ioe) {
			log("Error loading jca.properties: " + ioe.getMessage(), 0);
		}
		log("Finished reading properties", 9);
		return lastFile;
	}

	/**
	 * Add the new card to the collection of cards and select it in the
	 * card table.
	 * @param card new card to add
	 * @return index of inserted card
	 */
	public int addCard(Card card) {
		int index = cards.insertCard(card);
		cardTable.setSelectedIndex(index);
		modified = true;
		return index;
	}

	/**
	 * Replaces the selected card in the collection of cards and selects it
	 * in the card table.
	 * @param selectedRow index of row of card to replace
	 * @param card new card details
	 */
	public void replaceCard(int selectedRow, Card card) {
		int index = cards.replaceCard(selectedRow, card);
		cardTable.setSelectedIndex(index);
		modified = true;
	}

	public CardStore getCards() {
		return cards;
	}

	private void showComments() {
		EditCommentDialog commentDialog = new EditCommentDialog(this, cards);
		commentDialog.pack();
		centerOn(this, commentDialog);
		commentDialog.setVisible(true);
		commentDialog.dispose();
	}

	/**
	 * Searches the cards and remembers the search criteria.
	 * @param search text to find
	 * @param field field to search
	 */
	public boolean search(String search, String field, boolean matchCase, boolean searchInResults) {
		searchText = search;
		searchField = field;
		searchMatchCase = matchCase;
		return cards.search(search, field, matchCase, searchInResults);
	}


	/**
	 * Load an image
	 * @param drawComp component used to track loading of the image
	 * @param imgName name of image to load
	 */
	public static Image loadImage(Component drawComp, String imgName) {
		log("Loading image " + imgName, 5);

		Image img = null;

		URL imgURL = AldaRex.class.getResource(imgName);

		if (imgURL != null) {
			log("Loading image URL " + imgURL, 8);
			img = Toolkit.getDefaultToolkit().getImage(imgURL);
		}
		else {
			log("Loading image", 8);
			img = Toolkit.getDefaultToolkit().getImage(imgName.substring(1));
		}

		MediaTracker mt = new MediaTracker(drawComp);
		mt.addImage(img, 0);
		try {
			mt.waitForID(0, 1000);
		}
		catch (InterruptedException ipex) {
			log(ipex.getMessage(), 0);
		}
		return img;
	}

	public Image loadImageByName(String imgName) {
		return loadImage(this, imgName);
	}

	private void showAbout() {
		AboutDialog aboutDialog = new AboutDialog(this);
		aboutDialog.pack();
		centerOn(this, aboutDialog);
		aboutDialog.show();
	}

	private void showPasswordDialog() {
		PasswordDialog passDialog = new PasswordDialog(this, password, true);
		passDialog.pack();
		centerOn(this, passDialog);
		passDialog.show();
	}

	private final void clearPassword() {
		password = "";
		modified = true;
		String[] lines = { getMessage("pass.cleared"), getMessage("file.unenc") };
		MessageDialog.showMessage(this, getMessage("pass.cleared"), MessageDialog.TYPE_OK, lines);
	}

	/**
	 * Called when data/cards change
	 */
	public void update(Observable observable, Object arg) {
		if (observable instanceof DataModel) {
			// data change
			String cmd = (String)arg;
			if (cmd.startsWith("Category") || cmd.startsWith("Field")) {
				rebuildViewMenu();
			}
		}
		else if (observable instanceof CardStore) {
			CardEvent cUpdate = (CardEvent)arg;
			if (cUpdate.op == CardStore.EVENT_SEARCH) {
				return;
			}
		}
		modified = true;
	}

	public final void setPassword(String newPassword) {
		password = newPassword;
	}

	public final String getPassword() {
		return password;
	}

	public boolean isOpenLastFile() {
		return openLastFile;
	}

	public void setOpenLastFile(boolean openLast) {
		openLastFile = openLast;
	}

	public boolean isSaveConfirmation() {
		return saveConfirmation;
	}

	public void setSaveConfirmation(boolean saveConf) {
		saveConfirmation = saveConf;
	}

	public boolean isAutoEdit() {
		return autoEdit;
	}

	public void setAutoEdit(boolean ae) {
		autoEdit = ae;
	}

	public boolean isWordWrap() {
		return wordWrap;
	}

	public void setWordWrap(boolean ww) {
		wordWrap = ww;
	}

	public void showFieldStats() {
		Vector statFields = new Vector();
		if (cards.size() == 0) {
			MessageDialog.showMessage(this, getMessage("no.data"), MessageDialog.TYPE_OK, getMessage("no.cards.def"));
			return;
		}

		Vector fd = database.getFieldDefs();
		Enumeration enm;
		FieldDef fdef;
		for (enm = fd.elements(); enm.hasMoreElements();) {
			fdef = (FieldDef)enm.nextElement();
			switch (fdef.getType()) {
				case FieldDef.TYPE_INTEGER:
				case FieldDef.TYPE_DOUBLE:
				case FieldDef.TYPE_DATE:
					statFields.addElement(fdef.getName());
			}
		}

		if (statFields.size() == 0) {
			MessageDialog.showMessage(this, getMessage("no.fields"), MessageDialog.TYPE_OK, getMessage("no.date.numeric"));
			return;
		}

		SelectFieldDialog statDialog = new SelectFieldDialog(this, statFields);
		statDialog.pack();
		centerOn(this, statDialog);
		statDialog.setVisible(true);
	}

	/**
	 * @param fieldName if null, shows generic stats for database
	 */
	public void showStats(String fieldName) {
		String[] stats = null;
		String title;

		if (fieldName != null) {
			FieldDef fd = database.getFieldByName(fieldName);
			int type = fd.getType();
			if (type == FieldDef.TYPE_DATE) {
				stats = cards.dateStats(fieldName);
			}
			else if (type == FieldDef.TYPE_DOUBLE || type == FieldDef.TYPE_INTEGER) {
				stats = cards.numberStats(fieldName);
			}
			if (stats == null) {
				stats = new String[1];
				stats[0] = getMessage("no.data");
			}

			MessageFormat msgFormat = new MessageFormat(getMessage("stats"));
			Object[] args = { fieldName };
			title = msgFormat.format(args);
		}
		else {
			stats = new String[4];
			MessageFormat msgFormat = new MessageFormat(getMessage("db.recs"));
			Object[] args = { new Integer(cards.size()) };
			stats[0] = msgFormat.format(args);

			msgFormat = new MessageFormat(getMessage("db.fields"));
			args[0] = new Integer(database.getFieldCount());
			stats[1] = msgFormat.format(args);

			msgFormat = new MessageFormat(getMessage("db.created"));
			args[0] = new Date(createdDate);
			stats[2] = msgFormat.format(args);

			msgFormat = new MessageFormat(getMessage("db.modified"));
			args[0] = new Date(modifiedDate);
			stats[3] = msgFormat.format(args);

			title = getMessage("stats.db");
		}

		MessageDialog.showMessage(this, title, MessageDialog.TYPE_OK, stats);
	}

	public File getCurrentFile() {
		return currentFile;
	}

	private void showCounters() {
		CounterDialog cDialog = new CounterDialog(this);
		cDialog.pack();
		centerOn(this, cDialog);
		cDialog.setVisible(true);
	}

	public IconSet getSettings() {
		return settings;
	}

	private void toggleFullScreen() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension newSize;

		if (savedSize != null) {
			newSize = savedSize;
			savedSize = null;
			this.setSize(newSize);
			centerOn(this, this);
		}
		else {
			savedSize = this.getSize();
			newSize = screen;
			this.setLocation(0, 0);
			this.setSize(newSize);
		}
		settings.setOverrideHeight(newSize.height);
		settings.setOverrideWidth(newSize.width);
		this.invalidate();
		this.pack();
	}

	private void copyToClipboard() {
		int selIndex = cardTable.getSelectedIndex();
		if (selIndex > -1) {
			Card card = cards.getCard(selIndex);
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			clip.setContents(card, null);
		}
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long cDate) {
		createdDate = cDate;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modDate) {
		modifiedDate = modDate;
	}

	public void setColumnWidths(XMLElement colWidths) {
		cardTable.fromColumnWidthsXml(colWidths);
	}

	public XMLElement getColumnWidths() {
		return cardTable.toColumnWidthsXml();
	}

	public void setModified(boolean changes) {
		modified = changes;
	}

	public String getMessage(String key) {
		return messages.getString(key);
	}

	public static ResourceBundle getLabelsBundle() {
		return ResourceBundle.getBundle("nrs.aldarex.props.labels");
	}

	public static ResourceBundle getButtonsBundle() {
		return ResourceBundle.getBundle("nrs.aldarex.props.buttons");
	}

	public static ResourceBundle getMenuBundle() {
		return ResourceBundle.getBundle("nrs.aldarex.props.menu");
	}

	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowClosing(WindowEvent e) {
		exit();
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
	}

}
