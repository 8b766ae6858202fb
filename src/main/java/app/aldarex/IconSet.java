package app.aldarex;

import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * A data bean that holds user interface appearance settings: PDA mode,
 * override sizes, initial locations and the icons to display.
 */
public class IconSet
{
	public static final String[] DATE_FORMATS = {"dd/MM/yyyy", "dd/MM/yyyy HH:mm",
		"dd/MM/yy", "dd/MM/yy HH:mm", "MM/dd/yyyy", "MM/dd/yyyy HH:mm",
		"MM/dd/yy", "MM/dd/yy HH:mm", "dd.MM.yyyy", "dd.MM.yyyy HH:mm",
		"MM.yyyy", "yyyy", "dd MMM yyyy", "dd MMM yyyy HH:mm",
		"HH:mm", "yyyy-MM-dd", "yyyy-MM-dd HH:mm", "MM/dd", "MM/yy",
		"MM/yyyy"};

	public static final String ICON_ADD = "/pics/add.gif";
	public static final String ICON_CALCULATION = "/pics/calculation.gif";
	public static final String ICON_CANCEL = "/pics/cancel.gif";
	public static final String ICON_CATEGORIES =  "/pics/categories.gif";
	public static final String ICON_CLIPBOARD = "/pics/clipboard.gif";
	public static final String ICON_COPY = "/pics/copy.gif";
	public static final String ICON_COUNTER = "/pics/counter.gif";
	public static final String ICON_REMOVE = "/pics/remove.gif";
	public static final String ICON_DOWN = "/pics/down.gif";
	public static final String ICON_EDIT = "/pics/edit.gif";
	public static final String ICON_EXIT = "/pics/exit.gif";
	public static final String ICON_FIELDS = "/pics/fields.gif";
	public static final String ICON_FIND = "/pics/find.gif";
	public static final String ICON_FULLSCREEN = "/pics/fullscreen.gif";
	public static final String ICON_NEW = "/pics/new.gif";
	public static final String ICON_NEXT = "/pics/next.gif";
	public static final String ICON_OK = "/pics/ok.gif";
	public static final String ICON_OPEN = "/pics/open.gif";
	public static final String ICON_PASSWORD = "/pics/password.gif";
	public static final String ICON_CONFIGURE = "/pics/configure.gif";
	public static final String ICON_PREVIOUS = "/pics/previous.gif";
	public static final String ICON_RELOAD = "/pics/reload.gif";
	public static final String ICON_SAVE = "/pics/save.gif";
	public static final String ICON_SAVEAS = "/pics/saveas.gif";
	public static final String ICON_UNDELETE = "/pics/undelete.gif";
	public static final String ICON_UP = "/pics/up.gif";

	/** Set to true to use PDA mode. This changes which icons are loaded by
	 * default. */
	public boolean pdaMode = false;

	/** If larger than zero the user interface will be this width. */
	public int overrideWidth = 0;

	/** If larger than zero the user interface will be this height. */
	public int overrideHeight = 0;

	/** The initial x position of the window. */
	private int initLocationX = -1;
	/** The initial y position of the window. */
	private int initLocationY = -1;
	private Vector icons = null;

	/**
	 * Create the default icon set. To change the icon set call one of the 
	 * set methods such as {@link #setIconsByName} or {@link #setIconsByKey}.
	 */
	public IconSet()
	{
		this.loadDefaultIcons();
	}

	/**
	 * Load the default interface icons. To change call on
	 * {@link #setIconsByName} or {@link #setIconsByKey}.
	 */
	public void loadDefaultIcons()
	{
		if (this.pdaMode)
		{
			String[] pdaIcons = {"save", "card.new", "card.edit", "card.del",
				"fields", "categories"};
			this.setIconsByKey(pdaIcons);
		}
		else
		{
			String[] desktopIcons = {"open", "save", "card.new", "card.edit",
				"card.del", "find", "fields", "categories", "prefs"};
			this.setIconsByKey(desktopIcons);
		}
	}

	/**
	 * Build a {@link Hashtable} of all the available icons.
	 * @param keyOnName Whether or not to use the icon's name or key as the
	 * key to the hashtable.
	 * @return A {@link Hashtable} of all the icons built from the menu's
	 * name and key.
	 */
	public Hashtable buildIconTable(boolean keyOnName)
	{
		String[][] defs = {
			{"new", ICON_NEW},
			{"exit", ICON_EXIT},
			{"card.del", ICON_REMOVE},
			{"card.edit", ICON_EDIT},
			{"card.new", ICON_ADD},
			{"card.undel", ICON_UNDELETE},
			{"card.copy", ICON_COPY},
			{"copy.clip", ICON_CLIPBOARD},
			{"categories", ICON_CATEGORIES},
			{"counters", ICON_COUNTER},
			{"fields", ICON_FIELDS},
			{"find", ICON_FIND},
			{"full.screen", ICON_FULLSCREEN},
			{"open", ICON_OPEN},
			{"prefs", ICON_CONFIGURE},
			{"save", ICON_SAVE},
			{"save.as", ICON_SAVEAS},
			{"pass.set", ICON_PASSWORD}
		};

		ResourceBundle iconNames = AldaRex.getMenuBundle();
		Hashtable table = new Hashtable(defs.length);

		for (int i = 0; i < defs.length; i++)
		{
			IconEntry icon = new IconEntry();
			icon.setKey(defs[i][0]);
			icon.setName(iconNames.getString(defs[i][0]));
			icon.setGraphic(defs[i][1]);
			if (keyOnName)
			{
				table.put(icon.getName(), icon);
			}
			else
			{
				table.put(icon.getKey(), icon);
			}
		}

		return table;
	}

	/**
	 * Set the icons to display by their keys.
	 * @param keys The keys of the icons to display.
	 */
	public void setIconsByKey(String[] keys)
	{
		if (keys.length == 0)
		{
			return;
		}

		// Create a new vector and dump the values to it.
		this.icons = new Vector(keys.length);
		Hashtable allIcons = this.buildIconTable(false);
		// Loop through the list of new icons and add them.
		for (int i = 0; i < keys.length; i++)
		{
			String key = keys[i];
			IconEntry icon = (IconEntry) allIcons.get(key);
			if (icon != null)
			{
				this.icons.addElement(icon);
			}
		}
	}

  /**
   * Get whether or not to use PDA mode.
   */
  public boolean isPdaMode()
  {
	return pdaMode;
  }

  public void setPdaMode(boolean newPdaMode)
  {
	this.pdaMode = newPdaMode;
    // Reload the icons because which ones will be loaded will depend on this
    // setting.
    this.loadDefaultIcons();
  }

  public void setOverrideWidth(int newOverrideWidth)
  {
	this.overrideWidth = newOverrideWidth;
  }

  public void setOverrideHeight(int newOverrideHeight)
  {
	this.overrideHeight = newOverrideHeight;
  }

  public int getInitLocationX()
  {
	return initLocationX;
  }

  public void setInitLocationX(int newInitLocationX)
  {
	this.initLocationX = newInitLocationX;
  }

  public int getInitLocationY()
  {
	return initLocationY;
  }

  public void setInitLocationY(int newInitLocationY)
  {
	this.initLocationY = newInitLocationY;
  }

  public Vector getIcons()
  {
	return this.icons;
  }

  /**
   * Set the user icons.
   * @param newUserIcons The new list of icons to change. If this is empty
   * the user icons will remain unchanged, otherwise the values in this array
   * will be set to be the user icons.
   */
  public void setIconsByName(String[] newUserIcons)
  {
	if (newUserIcons.length == 0)
	{
	  // Keep the existing icon list.
	  return;
	}

	// Create a new icon table. This table's key will BE the icon name.
	Hashtable iconsByName = this.buildIconTable(true);

	// Create a new vector and dump the values to it.
	this.icons = new Vector(newUserIcons.length);
	// Loop through the list of new icons and create them.
	for (int i = 0; i < newUserIcons.length; i++)
	{
	  String name = newUserIcons[i];
	  IconEntry icon = (IconEntry) iconsByName.get(name);
	  if (icon != null)
	  {
		this.icons.addElement(icon);
	  }
	}
  }

  public int getOverrideWidth()
  {
    return overrideWidth;
  }

  public int getOverrideHeight()
  {
    return overrideHeight;
  }

  /**
   * Whether dialogs lay their buttons out compactly, for a small screen.
   */
  public boolean isCompactLayout()
  {
    return pdaMode;
  }

  /**
   * Whether dialogs take the main window's size, for a small screen.
   */
  public boolean useMainWindowSize()
  {
    return pdaMode;
  }

  /**
   * Whether the card dialog takes the main window's size, for a small screen.
   */
  public boolean isFullSizeDialogs()
  {
    return pdaMode;
  }
}
