/*
 * Shows a modal preferences dialog with four tabbed pages: application flags and font, database
 * settings, visible fields, and toolbar icons. The constructor fills every control from the owner
 * frame, the shared DataModel instance and the owner's icon registry. Typing in the date field,
 * most item events and any field-list button set the changed flag. OK always writes the owner's
 * flags, the font and the icon list, but writes DataModel settings only when that flag is set.
 * Cancel and closing the window both give back to the registry the icon names captured right after
 * the icons page was built.
 */
package nrs.aldarex.dialog;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import app.aldarex.DataModel;
import app.aldarex.FieldDef;
import app.aldarex.IconEntry;
import app.aldarex.IconSet;
import app.aldarex.AldaRex;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;
import jclass.bwt.JCTabManager;

/**
 * This class is responsible for showing the Preferences dialog.
 */
public class PreferencesDialog extends Dialog
  implements WindowListener, ItemListener, JCActionListener {
  /**
   * Frame the dialog is modal over; it supplies the current settings, the images and the font, and
   * OK writes the results back to it.
   */
  private AldaRex       owner;

  /**
   * Holds the date format that OK passes to DataModel.setDateFormat; choosing an entry in
   * dateChoice copies that entry into it, so the text field, not the choice, is what gets applied.
   */
  private TextField    userDateFormat;
  private Choice       fontNameChoice;
  private Choice       fontSizeChoice;
  private Choice       fontStyleChoice;
  private TextArea     sampleText;
  private Choice       dateChoice;
  private Choice       sortFieldChoice;
  /**
   * Its first item is an empty string meaning no secondary sort; OK turns that empty selection
   * into null before passing it on.
   */
  private Choice       secondarySortChoice;
  private Choice       sortDirChoice;

  private Checkbox     useTodayCheckbox;
  private Checkbox     saveConfirmCheckbox;
  private Checkbox     loadLastCheckbox;
  private Checkbox     autoEditCheckbox;
  private Checkbox     wordWrapCheckbox;
  private Checkbox     showLabelsCheckbox;
  /**
   * The field lists and the icon lists work as pairs: a reset puts each name in one list of its
   * pair, and the add and remove buttons move a name from one list to the other.
   */
  private List         allFieldsList;
  private List         selectedFieldsList;
  private List         allIconsList;
  private List         selectedIconsList;

  /**
   * Taken from owner.getSettings(); resetIconLists reads it, and OK, Cancel and window closing
   * write icon names back to it.
   */
  private IconSet      iconRegistry;
  /** The user's icons, given back to the registry on Cancel. */
  private String[]     userIconNames;
  /**
   * Gates every DataModel write in actionPerformed. Font choices never set it, because the font
   * and icons are applied on OK whether or not it is set.
   */
  private boolean      changed = false;


  /**
   * Constructs the Preferences dialog
   * @param owner - the calling frame
   * @param visibleFields if true, the panel's "Visible Fields" tab
   *  will be made the foreground panel
   */
  public PreferencesDialog(AldaRex owner, boolean visibleFields) {
    // The second argument makes the dialog modal over the owner frame.
    super(owner, true);
    this.owner = owner;
    iconRegistry = owner.getSettings();
    setForeground(Color.black);
    setBackground(Color.white);
    setFont(AldaRex.font);
    ResourceBundle labels = AldaRex.getLabelsBundle();
    ResourceBundle buttons = AldaRex.getButtonsBundle();
    setTitle(labels.getString("prefs"));
    setLayout(new BorderLayout());

    // Add horizontal row of buttons
    JCButton ok = new JCButton(buttons.getString("ok"),
                               owner.loadImageByName("/pics/ok.gif"),
                               1);
    ok.setActionCommand("ok");
    ok.addActionListener(this);
    JCButton cancel = new JCButton(buttons.getString("cancel"),
                                   owner.loadImageByName("/pics/cancel.gif"),
                                   1);
    cancel.setActionCommand("cancel");
    cancel.addActionListener(this);
    Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.LEFT, 1, 0));
    buttonPanel.add(ok);
    buttonPanel.add(cancel);
    add(buttonPanel, "North");

    // Add Tab Manager
    JCTabManager tabMan = new JCTabManager();
    // One DataModel instance feeds both the database page and the visible-fields page.
    DataModel def = DataModel.getInstance();
    tabMan.addPage(labels.getString("tab.app"), 
		 createAppPanel(labels));
    tabMan.addPage(labels.getString("tab.db"), 
		 createDatabasePanel(def, labels));
    tabMan.addPage(labels.getString("tab.visfields"), 
		 createVisibleFieldsPanel(def, labels));
    tabMan.addPage(labels.getString("tab.icons"), 
		 createIconsPanel(labels));
    add(tabMan, "Center");
    // Must run after createIconsPanel, because selectedIconsList is only created and filled there;
    // these names are what Cancel and windowClosing restore.
    userIconNames = selectedIconsList.getItems();

    addWindowListener(this);

    if (visibleFields) {
      // Page index 2 is the third page added above, the visible-fields tab.
      tabMan.setCurrentPage(2, true);
    }
  }



  /**
   * Builds the preferences panel for application settings. 
   */
  private ScrollPane createAppPanel(ResourceBundle labels) {
    // Two constraint sets build a label column and a component column: labels keep width 1 and
    // weightx 0, and components take weightx 1 and REMAINDER, so each component ends its row.
    GridBagLayout gbl = new GridBagLayout(); 
    GridBagConstraints gbcLabel = new GridBagConstraints(); 
    gbcLabel.anchor   = GridBagConstraints.WEST; 
    gbcLabel.fill     = GridBagConstraints.HORIZONTAL; 
    gbcLabel.weightx  = 0; 
    gbcLabel.weighty  = 0; 
    gbcLabel.gridwidth= 1;
    gbcLabel.insets   = new Insets(2,2,2,5); // place a little space between label/compoennt
    GridBagConstraints gbcComp = new GridBagConstraints(); 
    gbcComp.anchor    = GridBagConstraints.WEST; 
    gbcComp.fill      = GridBagConstraints.HORIZONTAL; 
    gbcComp.weightx   = 1; 
    gbcComp.weighty   = 0; 
    gbcComp.gridwidth = GridBagConstraints.REMAINDER; 
    gbcComp.insets    = new Insets(2,2,2,2); 

    Panel appPanel = new Panel(gbl);
    Label l = new Label(labels.getString("save.confirm") + ":");
    appPanel.add(l, gbcLabel);
	saveConfirmCheckbox = new Checkbox();
	saveConfirmCheckbox.setState(owner.isSaveConfirmation());
	appPanel.add(saveConfirmCheckbox, gbcComp);
    l = new Label(labels.getString("load.last") + ":");
    appPanel.add(l, gbcLabel);
	loadLastCheckbox = new Checkbox();
	loadLastCheckbox.setState(owner.isOpenLastFile());
	appPanel.add(loadLastCheckbox, gbcComp);
    l = new Label(labels.getString("auto.edit") + ":");
    appPanel.add(l, gbcLabel);
    autoEditCheckbox = new Checkbox();
	autoEditCheckbox.setState(owner.isAutoEdit());
    appPanel.add(autoEditCheckbox, gbcComp);
    l = new Label(labels.getString("word.wrap") + ":");
    appPanel.add(l, gbcLabel);
	wordWrapCheckbox = new Checkbox();
	wordWrapCheckbox.setState(owner.isWordWrap());
	appPanel.add(wordWrapCheckbox, gbcComp);
    l = new Label(labels.getString("font"));
    // The heading is bold and two points larger than the owner font; its name is also what
    // fontNameChoice selects below, so the owner font's family starts selected.
    Font f = new Font(owner.font.getName(),Font.BOLD,owner.font.getSize()+2);
    l.setFont(f);
    gbcLabel.gridwidth = GridBagConstraints.REMAINDER;
    appPanel.add(l, gbcLabel);
    // font name choice
    fontNameChoice = new Choice();
    fontNameChoice.setName("FONT");
    String[] fontNames = Toolkit.getDefaultToolkit().getFontList();
    for ( int i = 0; i < fontNames.length; i++) {
      fontNameChoice.add(fontNames[i]);
    }
    fontNameChoice.select(f.getName());
    fontNameChoice.addItemListener(this);
    // From here the three font choices are placed in column 0 with width 1, so the sample text
    // added later with gridx 1 and gridheight 3 can sit beside them.
    gbcLabel.insets = new Insets(2,2,0,2); // need space between lables and this
    gbcLabel.gridx = 0;
    gbcLabel.gridwidth = 1;
    appPanel.add(fontNameChoice, gbcLabel);
    // font size choice
    fontSizeChoice = new Choice();
    fontSizeChoice.setName("FONT");
    // Offers sizes 8 to 20 inclusive (13 entries); select by string only matches when the owner
    // font size is in that range.
    for ( int i = 8; i<=20; i++ ) {
      fontSizeChoice.add(Integer.toString(i));
    }
    fontSizeChoice.select(Integer.toString(owner.font.getSize()));
    fontSizeChoice.addItemListener(this);
    appPanel.add(fontSizeChoice, gbcLabel);
    // font style choice
    fontStyleChoice = new Choice();
    fontStyleChoice.setName("FONT");
    fontStyleChoice.add(labels.getString("font.plain"));
    fontStyleChoice.add(labels.getString("font.bold"));
    fontStyleChoice.add(labels.getString("font.italic"));
    fontStyleChoice.add(labels.getString("font.bold.italic"));
    // Selects by index, which works because the item order matches the style constants: PLAIN is
    // 0, BOLD 1, ITALIC 2, and BOLD plus ITALIC 3; buildSelectedFont maps the index back the same
    // way.
    fontStyleChoice.select(owner.font.getStyle());
    fontStyleChoice.addItemListener(this);
    // Giving the last choice weighty 1 and a NORTHWEST anchor lets that row take the spare height,
    // so the rows above stay packed at the top.
    gbcLabel.anchor = GridBagConstraints.NORTHWEST;
	gbcLabel.weighty = 1; 
    appPanel.add(fontStyleChoice, gbcLabel);
    sampleText = new TextArea("abcdefghijklmnopqrstuvwxyz\n" +
                              "ABCDEFGHIJKLMNOPQRSTUVWXYZ\n" +
			      			  "0123456789", 3, 16);
    sampleText.setEditable(false);
    sampleText.setBackground(Color.white);
    sampleText.setFont(owner.font);
    gbcComp.gridwidth = GridBagConstraints.REMAINDER;
	gbcComp.gridheight= 3;
	gbcComp.gridx     = 1;
	gbcComp.fill      = GridBagConstraints.BOTH;
	gbcComp.weightx = 1; 
	gbcComp.weighty = 1; 
    appPanel.add(sampleText, gbcComp);
	// The grid panel is wrapped in a ScrollPane, so the page can still be scrolled when the dialog
	// is smaller than the grid.
	ScrollPane scroll = new ScrollPane();
	scroll.add(appPanel);
    return scroll;
  }




  /**
   * Builds the preferences panel for database settings. 
   */
  private Panel createDatabasePanel(DataModel def, ResourceBundle labels) {
    GridBagLayout gbl = new GridBagLayout(); 
    Panel dbPanel = new Panel(gbl);
    dbPanel.setBackground(Color.green);
    dbPanel.setForeground(Color.black);
    // GridBagLayout stores a copy of the constraints for each component, so later changes to
    // gbcLabel and gbcComp do not affect components already added.
    GridBagConstraints gbcLabel = new GridBagConstraints(); 
	gbcLabel.gridwidth= 1;
	gbcLabel.weightx  = 0; 
	gbcLabel.anchor   = GridBagConstraints.WEST; 
    GridBagConstraints gbcComp = new GridBagConstraints(); 
 	gbcComp.gridwidth  = GridBagConstraints.REMAINDER; 
 	gbcComp.fill       = GridBagConstraints.HORIZONTAL; 
	gbcComp.weightx    = 1; 
    Label l = new Label(labels.getString("select.date") + ":");
    l.setForeground(Color.black);
    gbl.setConstraints(l, gbcLabel);
    dbPanel.add(l);
    dateChoice = new Choice();
    dateChoice.setName("DATE");
    dateChoice.setForeground(Color.black);
    for (int i = 0; i < IconSet.DATE_FORMATS.length; i++) {
      dateChoice.add(IconSet.DATE_FORMATS[i]);
    }
    // The choice and the text field both start at the current format, so OK with no edits passes
    // that same format back.
    dateChoice.select(def.getDateFormat());
    dateChoice.addItemListener(this);
    gbl.setConstraints(dateChoice, gbcComp);
    dbPanel.add(dateChoice);
    l = new Label(labels.getString("user.format") + ":");
    l.setForeground(Color.black);
    gbl.setConstraints(l, gbcLabel);
    dbPanel.add(l);
    userDateFormat = new TextField(10);
    userDateFormat.setText(def.getDateFormat());
    userDateFormat.setForeground(Color.black);
    // Key presses are the only way typing in the format field marks the dialog changed; the field
    // has no item listener.
    userDateFormat.addKeyListener( new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        changed = true;
      }
    });
    gbl.setConstraints(userDateFormat, gbcComp);
    dbPanel.add(userDateFormat);
    l = new Label(labels.getString("use.today") + ":");
    l.setForeground(Color.black);
    gbl.setConstraints(l, gbcLabel);
    dbPanel.add(l);
    useTodayCheckbox = new Checkbox();
    useTodayCheckbox.setName("TODAY");
    useTodayCheckbox.setState(def.isPrepopulate());
    useTodayCheckbox.setForeground(Color.black);
    useTodayCheckbox.addItemListener(this);
    gbl.setConstraints(useTodayCheckbox, gbcComp);
    dbPanel.add(useTodayCheckbox);
    l = new Label(labels.getString("show.labels") + ":");
    l.setForeground(Color.black);
    gbl.setConstraints(l, gbcLabel);
    dbPanel.add(l);
    showLabelsCheckbox = new Checkbox();
    showLabelsCheckbox.setName("LABELS");
    showLabelsCheckbox.setState(def.isShowLabels());
    showLabelsCheckbox.setForeground(Color.black);
    showLabelsCheckbox.addItemListener(this);
    gbl.setConstraints(showLabelsCheckbox, gbcComp);
    dbPanel.add(showLabelsCheckbox);
    l = new Label(labels.getString("sort.on") + ":");
    l.setForeground(Color.black);
    gbl.setConstraints(l, gbcLabel);
    dbPanel.add(l);
    sortFieldChoice = new Choice();
    sortFieldChoice.setName("SORTON");
    sortFieldChoice.setForeground(Color.black);
    secondarySortChoice = new Choice();
    secondarySortChoice.setName("SORTON");
    secondarySortChoice.setForeground(Color.black);
    // Index 0 of the secondary choice is the empty "none" entry, so field names start at index 1
    // there but at index 0 in sortFieldChoice.
    secondarySortChoice.add("");  // add empty field name for none
    Vector fieldDefs = def.getFieldDefs();
    Enumeration enm = fieldDefs.elements();
    while ( enm.hasMoreElements() ) {
      FieldDef field = (FieldDef) enm.nextElement();
      sortFieldChoice.add(field.getName());
      secondarySortChoice.add(field.getName()); 
    }
    // A null sort field leaves the choice at its first entry.
    String sortField = def.getSortField();
    if ( sortField != null ) {
      sortFieldChoice.select(sortField);
    }
    sortField = def.getSortSecondField();
    if ( sortField != null ) {
      secondarySortChoice.select(sortField);
    }
    sortFieldChoice.addItemListener(this);
    secondarySortChoice.addItemListener(this);
    dbPanel.add(sortFieldChoice, gbcComp);
    l = new Label(labels.getString("sort.on.2") + ":");
    l.setForeground(Color.black);
    dbPanel.add(l, gbcLabel); 
    dbPanel.add(secondarySortChoice, gbcComp); 
    l = new Label(labels.getString("sort.dir") + ":");
    l.setForeground(Color.black);
	// The sort-direction row is last; weighty 1 and NORTHWEST on both of its cells push the whole
	// form to the top of the page.
	gbcLabel.weighty = 1; 
	gbcLabel.anchor   = GridBagConstraints.NORTHWEST; 
    gbl.setConstraints(l, gbcLabel);
    dbPanel.add(l);
    sortDirChoice = new Choice();
    sortDirChoice.setName("SORTDIR");
    sortDirChoice.add(labels.getString("asc"));
    sortDirChoice.add(labels.getString("desc"));
    // Index 0 is ascending and 1 is descending; OK passes getSelectedIndex back to
    // setSortWithSecond in the same terms.
    sortDirChoice.select(def.getSortDirection());
    sortDirChoice.setForeground(Color.black);
    sortDirChoice.addItemListener(this);
	gbcComp.weighty   = 1; 
	gbcComp.anchor    = GridBagConstraints.NORTHWEST; 
    gbl.setConstraints(sortDirChoice, gbcComp);
    dbPanel.add(sortDirChoice);
    return dbPanel;
  }



  /**
   * Builds the preferences panel for editing the set of visible fields.
   */
  private Panel createVisibleFieldsPanel(DataModel def, ResourceBundle labels) {
    GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints(); 
    Panel visPanel = new Panel(gbl);
    visPanel.setBackground(Color.red);
    visPanel.setForeground(Color.white);
    // heading labels
    Label l = new Label(labels.getString("all"), Label.CENTER);
    Font f = owner.font;
    l.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 2));
    gbc.gridwidth = 1;
	gbc.fill      = GridBagConstraints.NONE;
    gbc.weightx = 1;
	gbc.insets = new Insets(2,2,2,2);
	gbc.anchor = GridBagConstraints.CENTER; 
    visPanel.add(l, gbc);
    l = new Label();
    visPanel.add(l, gbc);
    l = new Label(labels.getString("selected"), Label.CENTER);
    l.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 2));
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    visPanel.add(l, gbc);
    // Each list shows five rows, and gridheight 5 with BOTH fill lets it stretch beside the button
    // column.
    allFieldsList = new List(5);
    allFieldsList.setForeground(Color.black);
    gbc.gridwidth  = 1;
	gbc.gridheight = 5;
	gbc.fill      = GridBagConstraints.BOTH;
	gbc.weightx = 1; 
	gbc.weighty = 1;
	gbc.anchor = GridBagConstraints.CENTER; 
    visPanel.add(allFieldsList, gbc);
    Panel buttons = createListButtons("field");
    gbc.gridheight= 1;
	gbc.fill      = GridBagConstraints.NONE;
	gbc.weightx = 0;
	gbc.weighty = 1;
    // The button column gets weightx 0, so all extra width goes to the two lists.
    visPanel.add(buttons, gbc);
    selectedFieldsList = new List(5);
    selectedFieldsList.setForeground(Color.black);
    gbc.gridwidth  = GridBagConstraints.REMAINDER;
	gbc.gridheight = 5;
	gbc.fill      = GridBagConstraints.BOTH;
	gbc.weightx = 1;
	gbc.weighty = 1;
    visPanel.add(selectedFieldsList, gbc);

    // The lists must exist before this call, because it clears and refills them.
    resetFieldLists();
    return visPanel;
  }


  /**
   * Builds the preferences panel for editing the set of toolbar icons.
   */
  private Panel createIconsPanel(ResourceBundle labels) {
    GridBagLayout gbl = new GridBagLayout(); 
	GridBagConstraints gbc = new GridBagConstraints(); 
    Panel iconPanel = new Panel(gbl);
    iconPanel.setBackground(Color.blue);
    iconPanel.setForeground(Color.white);
    // heading labels
    Label l = new Label(labels.getString("all"), Label.CENTER);
    Font f = owner.font;
    l.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 2));
    gbc.gridwidth  = 1;
	gbc.fill       = GridBagConstraints.NONE;
    gbc.weightx    = 1;
	gbc.insets     = new Insets(2,2,2,2);
	gbc.anchor     = GridBagConstraints.CENTER; 
    // This page sets the constraints explicitly before add; the result is the same as the
    // add(component, constraints) form used on the fields page.
    gbl.setConstraints(l, gbc);
    iconPanel.add(l);
    l = new Label();
    gbl.setConstraints(l, gbc);
    iconPanel.add(l);
    l = new Label(labels.getString("selected"), Label.CENTER);
    l.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 2));
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(l, gbc);
    iconPanel.add(l);
    allIconsList = new List(5);
    allIconsList.setForeground(Color.black);
    gbc.gridwidth  = 1;
	gbc.gridheight = 5;
	gbc.fill       = GridBagConstraints.BOTH;
	gbc.weightx    = 1; 
	gbc.weighty    = 1;
	gbc.anchor     = GridBagConstraints.CENTER; 
    iconPanel.add(allIconsList, gbc);
    // The "icon" prefix yields commands such as icon_add and icons_reset, which actionPerformed
    // matches in its startsWith("icon") branch.
    Panel buttons = createListButtons("icon");
    gbc.gridheight= 1;
	gbc.fill      = GridBagConstraints.NONE;
	gbc.weightx    = 0;
	gbc.weighty = 1;
    iconPanel.add(buttons, gbc);
    selectedIconsList = new List(5);
    selectedIconsList.setForeground(Color.black);
    gbc.gridwidth  = GridBagConstraints.REMAINDER;
	gbc.gridheight = 5;
	gbc.fill      = GridBagConstraints.BOTH;
	gbc.weightx    = 1;
	gbc.weighty = 1;
    iconPanel.add(selectedIconsList, gbc);

    // Besides filling both lists, this call runs iconRegistry.loadDefaultIcons(), so building the
    // page already changes the registry.
    resetIconLists();
    return iconPanel;
  }


  /**
   * Creates the vertical row of buttons between the two lists.
   */
  private Panel createListButtons(String actionPrefix) {
    // Five rows, one per button in the order add, remove, reset, up, down, with 5-pixel gaps.
    Panel p = new Panel(new GridLayout(5,1,5,5));
    JCButton add = new JCButton(null, 
				      				  owner.loadImageByName("/pics/next.gif"),
				      				  1);
    // For the prefix "field" this gives "field_add".
    add.setActionCommand(actionPrefix + "_add");
    add.addActionListener(this);
    p.add(add);
    JCButton remove = new JCButton(null, 
				         				 owner.loadImageByName("/pics/previous.gif"),
				         				 1);
    remove.setActionCommand(actionPrefix + "_remove");
    remove.addActionListener(this);
    p.add(remove);
    JCButton reset = new JCButton(null, 
				        				owner.loadImageByName("/pics/reload.gif"),
				       					1);
    // The reset command uses the plural prefix ("icons_reset", "fields_reset"). The strings built
    // here must match those tested in actionPerformed, or the button has no effect.
    reset.setActionCommand(actionPrefix + "s_reset");
    reset.addActionListener(this);
    p.add(reset);
    JCButton up = new JCButton(null, owner.loadImageByName("/pics/up.gif"), 1);
    // The up and down buttons act only on the selected-items list of the pair.
    up.setActionCommand(actionPrefix + "_up");
    up.addActionListener(this);
    p.add(up);
    JCButton down = new JCButton(null, owner.loadImageByName("/pics/down.gif"), 1);
    down.setActionCommand(actionPrefix + "_down");
    down.addActionListener(this);
    p.add(down);
    return p;
  }






  /**
   * Responds to the user clicking the dialog's buttons
   */
  public void actionPerformed(JCActionEvent actionEvent) {
    String cmd = actionEvent.getActionCommand();
    // OK writes in a fixed order: the owner flags, then DataModel settings if changed, then the
    // font and icons, then rebuilds the toolbar.
    if ( cmd.equals("ok") ) {
      // These four flags are written even if the date check below fails and keeps the dialog open.
      owner.setSaveConfirmation(saveConfirmCheckbox.getState());
      owner.setOpenLastFile(loadLastCheckbox.getState());
      owner.setAutoEdit(autoEditCheckbox.getState());
      owner.setWordWrap(wordWrapCheckbox.getState());
      if ( changed ) {
        DataModel def = DataModel.getInstance(); 
    	// setDateFormat reports a rejected format by returning false; the early return keeps the
    	// dialog open and skips every later write, including font and icons.
    	if ( !def.setDateFormat(userDateFormat.getText()) ) {
		  MessageDialog.showMessage(owner, owner.getMessage("incorrect.date"), MessageDialog.TYPE_OK, 
                                    owner.getMessage("invalid.date.format"));
          return;
		}
    	def.setPrepopulate(useTodayCheckbox.getState());
        def.setVisibleFields(selectedFieldsList.getItems());
        // The empty first entry of the secondary choice becomes null, meaning no second sort
        // field.
        String ssField = secondarySortChoice.getSelectedItem();
        if ( ssField.length() == 0 ) {
          ssField = null;
        }
    	def.setSortWithSecond(sortFieldChoice.getSelectedItem(), 
                              ssField, sortDirChoice.getSelectedIndex());
    	def.setShowLabels(showLabelsCheckbox.getState());
      }
      // The font is rebuilt from the three choices on every OK, whether or not they were touched.
      owner.font = buildSelectedFont();
      // The icon order given to the registry is the order of the selected list, so the up and down
      // buttons set the toolbar order.
      iconRegistry.setIconsByName(selectedIconsList.getItems());
      owner.rebuildToolbar();
      closeDialog();
    } else if ( cmd.equals("cancel") ) {
      // Only the icon registry is restored; owner flags and DataModel were not written before OK,
      // so they need no undo.
      iconRegistry.setIconsByName(userIconNames);
      closeDialog();
    } else if ( cmd.startsWith("icon") ) {
      if ( cmd.equals("icon_add") ) {
        // The arguments are (selected, all), so the item moves from the available list into the
        // selected one.
        moveToSelected(selectedIconsList, allIconsList);
      } else if ( cmd.equals("icon_remove") ) {
        moveToAll(selectedIconsList, allIconsList);
      } else if ( cmd.equals("icons_reset") ) {
        resetIconLists();
      } else if ( cmd.equals("icon_up") ) {
        moveSelectedUp(selectedIconsList);
      } else if ( cmd.equals("icon_down") ) {
        moveSelectedDown(selectedIconsList);
      } 
    } else if ( cmd.startsWith("field") ) {
      if ( cmd.equals("field_add") ) {
        moveToSelected(selectedFieldsList, allFieldsList);
      } else if ( cmd.equals("field_remove") ) {
        moveToAll(selectedFieldsList, allFieldsList);
      } else if ( cmd.equals("fields_reset") ) {
        resetFieldLists();
      } else if ( cmd.equals("field_up") ) {
        moveSelectedUp(selectedFieldsList);
      } else if ( cmd.equals("field_down") ) {
        moveSelectedDown(selectedFieldsList);
      }
      // Any field command marks the dialog changed, even one that moved nothing because no item
      // was selected.
      changed = true;
    }
  }


  /**
   * If there is an item selected (not the first item), 
   * moves it up in the specified list.
   */
  private void moveSelectedUp(List selectedList) {    
    int index = selectedList.getSelectedIndex();
    // An index below 1 covers both no selection (-1) and the first item, which cannot move up.
    if ( index < 1 ) {
      return;
    } 
    String itemName = selectedList.getSelectedItem();
    selectedList.remove(index);
    // Example: with the item at index 3 selected, it is removed, reinserted at index 2 and
    // selected there, so repeated clicks keep moving the same item.
    selectedList.add(itemName, index-1);
    selectedList.select(index-1);
  }


  /**
   * If there is an item selected (not the last item), 
   * moves it down in the specified list.
   */
  private void moveSelectedDown(List selectedList) {
    int index = selectedList.getSelectedIndex();
    // The last item, at index getItemCount() - 1, cannot move down; with 4 items, index 3 returns
    // here.
    if ( index == -1 || index >= selectedList.getItemCount() - 1 ) {
      return;
    } 
    String itemName = selectedList.getSelectedItem();
    selectedList.remove(index);
    selectedList.add(itemName, index+1);
    selectedList.select(index+1);
  }


  /**
   * Moves the selected element in allList to the list of selected items and out of the general pool.
   */
  private void moveToSelected(List selectedList, List allList) {
    // Example: with available [A, B, C] and B (index 1) selected, B is appended to the selected
    // list, leaving [A, C]; since 1 < 2, C becomes selected. Moving C from index 2 leaves no item
    // at that index, so nothing is selected.
    int index = allList.getSelectedIndex();
    if ( index == -1 ) {
      // Nothing selected
      return;
    }
    String itemName = allList.getSelectedItem();
    // Removal is by name, so it takes the first matching entry; the item is always appended to the
    // end of the other list.
    allList.remove(itemName);
    selectedList.add(itemName);
    // Select the item at the same location (ie., the item after the one that
    // was just moved over), if there is one.
    if ( index < allList.getItemCount() ) {
      allList.select(index);
    }
  }



  /**
   * Moves selected element in selectedList to allList and back into the general pool.
   */
  private void moveToAll(List selectedList, List allList) {
    int index = selectedList.getSelectedIndex();
    if ( index == -1 ) {
      // Nothing selected
      return;
    }
    // The returned name is appended to the end of the available list, not to its place before it
    // was selected.
    String itemName = selectedList.getSelectedItem();
    selectedList.remove(itemName);
    allList.add(itemName);
    // Select the item at the same location (ie., the item after the one that
    // was just moved over)
    if ( index < selectedList.getItemCount() ) {
      selectedList.select(index);
    }
  }




  /**
   * Refills the two lists of selected and available fields.
   */
  private void resetFieldLists() {
    // Both lists are rebuilt in the order of getFieldNames, so the selected list follows that
    // order, not the order of the visible-field list, and drops any visible name not in
    // getFieldNames.
    Vector fieldNames = DataModel.getInstance().getFieldNames();
    Vector visFields = DataModel.getInstance().getVisibleFieldList();
    selectedFieldsList.removeAll();
    allFieldsList.removeAll();
    Enumeration en = fieldNames.elements();
    while ( en.hasMoreElements() ) {
      String fieldName = (String) en.nextElement();
      // Each field name goes to exactly one of the two lists, depending on whether it is visible.
      if ( visFields.contains(fieldName) ) {
        selectedFieldsList.add(fieldName);
      } else {
        allFieldsList.add(fieldName);
      }
    }
  }



  /**
   * Resets the lists of available and selected icons.  The current list of
   * icons is compared to the full set of available icons.  The two lists are
   * built out of the differences.
   */
  private void resetIconLists() {
    // The full table of icons, keyed by name; Hashtable key order is unspecified, so the available
    // list has no set order.
    Hashtable allIcons = iconRegistry.buildIconTable(false);
    Vector allIconsNames = new Vector(allIcons.size());
    // This vector is fetched before loadDefaultIcons runs, but its names are read after that call.
    Vector userIcons = iconRegistry.getIcons();
    Vector userIconsNames = new Vector(userIcons.size());

    iconRegistry.loadDefaultIcons();

    allIconsList.removeAll();
    selectedIconsList.removeAll();
    // Collects every icon name; names found among the user's icons are removed from this vector
    // below.
    Enumeration enm = allIcons.keys();
    while ( enm.hasMoreElements() ) {
      String key = (String) enm.nextElement();
      IconEntry icon = (IconEntry) allIcons.get(key);
      allIconsNames.addElement(icon.getName());
    }
    enm = userIcons.elements();
    while ( enm.hasMoreElements() ) {
      IconEntry icon = (IconEntry) enm.nextElement();
      userIconsNames.addElement(icon.getName());
    }
    // User icons keep their stored order in the selected list, and removeElement drops each from
    // the available names, so the available list ends up as all names minus the selected ones.
    enm = userIconsNames.elements();
    String name;
    while ( enm.hasMoreElements() ) {
      name = (String) enm.nextElement();
      selectedIconsList.add(name);
      allIconsNames.removeElement(name);
    }
    enm = allIconsNames.elements();
    while ( enm.hasMoreElements() ) {
      allIconsList.add((String) enm.nextElement());
    }
  }





  /**
   * Removes and destroys this dialog
   */
  private void closeDialog() {
    // Hiding before dispose ends the modal show and then frees the window's native resources.
    setVisible(false);
    dispose();
  }




  /**
   * The dialog is never allowed to be larger than the owner frame.
   */
  public Dimension getMaximumSize() {
    return owner.getMaximumSize();
  }



  public Dimension getPreferredSize() {
    // In PDA mode the dialog takes the owner's preferred size; otherwise it asks for a fixed 400
    // by 400.
    if ( owner.settings.isPdaMode() ) {
      return owner.getPreferredSize();
    } else {
      return new Dimension(400, 400);
    }
  }



  private Font buildSelectedFont() {
    // PLAIN is kept when no style is selected (index -1), since no case matches then.
    int fs = Font.PLAIN;
    switch ( fontStyleChoice.getSelectedIndex() ) {
      case 0: fs = Font.PLAIN; break;
      case 1: fs = Font.BOLD; break;
      case 2: fs = Font.ITALIC; break;
      // ITALIC plus BOLD is 3, the same value as combining the two bit flags.
      case 3: fs = Font.ITALIC + Font.BOLD; break;
    }
    // Size items are the strings "8" to "20", so parsing the selected item yields that number.
    return new Font(fontNameChoice.getSelectedItem(), fs, Integer.parseInt(fontSizeChoice.getSelectedItem()));
  }


  public void itemStateChanged(ItemEvent e) {
    // Events are routed by component name: "DATE", "FONT", or any other name such as TODAY,
    // LABELS, SORTON or SORTDIR.
    Component c = (Component) e.getSource();
    String name = c.getName();
    // A date choice replaces the whole text of the format field, discarding anything typed there.
    if ( name.equals("DATE") ) {
      userDateFormat.setText(dateChoice.getSelectedItem());
      changed = true;
    } else if ( name.equals("FONT") ) {
      // Font changes only refresh the preview and do not set changed; resetting the caret keeps
      // the preview scrolled to its first line.
      sampleText.setFont(buildSelectedFont());
	  sampleText.setCaretPosition(0);
    } else{
      // The remaining named controls all hold DataModel settings, so any change to them must reach
      // DataModel on OK.
      changed = true;
    }
  }


  /**
   * Makes sure that the sample text area starts with the caret at the
   * first character.
   */
  public void show() {
    super.show();
    if ( isShowing() ) {
	  sampleText.setCaretPosition(0);
    }
  }



  /**
   * These handlers do nothing; they are present only because the dialog registers itself as its
   * own window listener.
   */
  public void windowActivated(WindowEvent e) {}
  public void windowClosed(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowOpened(WindowEvent e) {}


  /**
   * Closing the window acts like Cancel: it restores the captured icon names and discards
   * everything else.
   */
  public void windowClosing(WindowEvent e) {
    iconRegistry.setIconsByName(userIconNames);
    closeDialog();
  }


}
