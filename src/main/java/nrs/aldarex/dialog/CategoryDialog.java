/*
 * Lets the user edit the categories held in the shared DataModel instance: a Choice lists the
 * category names and a List shows the items of the selected one. Every button, and a double-click
 * or Enter on the list, reaches actionPerformed, which dispatches on the action command to one
 * handler per operation. Each handler changes the model first and then repeats the same change in
 * the widgets, so the two stay in step without a full reload. Only a change of category selection,
 * through itemStateChanged, refills the list from the model. Edits take effect as they are made,
 * so closing the dialog undoes nothing.
 */
package nrs.aldarex.dialog;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import app.aldarex.DataModel;
import app.aldarex.AldaRex;

/**
 * Handle category specs.
 * 
 */
public class CategoryDialog extends Dialog implements ActionListener, ItemListener, JCActionListener, WindowListener {
    /** Root object. */
    private AldaRex cards = null;
    /** Currently selected category's items. */
    private Vector currentItems = null;
    /** Resource bundle for user messages. */
    private ResourceBundle strings = AldaRex.getLabelsBundle();

    /**
     * Holds a blank placeholder entry first, then the category names; the handlers trim the
     * selected entry, so an empty result means no category is chosen.
     */
    private Choice categoryChoice;
    private Label categoryLabel;
    private Panel buttonPanel;
    /**
     * Shows the items of the selected category in the model's order; handlers read both the
     * selected index and the selected text from it.
     */
    private List itemList;

    /**
     * Initialize class.
     * 
     * @param aldarex
     *            Root object.
     * @param modal
     *            Modal behavior.
     */
    public CategoryDialog(final AldaRex aldarex, boolean modal) {
        // buildUi later calls setModal(true), so the dialog ends up modal whatever is passed here.
        super(aldarex, modal);
        cards = aldarex;
        setFont(AldaRex.font);
        // The widgets must exist before the window listener can close the dialog, so the UI is
        // built first.
        buildUi();
        addWindowListener(this);
    }

    /**
     * Define and place all UI components.
     */
    private void buildUi() {
        ResourceBundle buttons = AldaRex.getButtonsBundle();

        categoryLabel = new Label(strings.getString("category") + ":");
        categoryLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        categoryChoice = new Choice();
        // Ten spaces trim to an empty name, so this first and initially selected entry stands for
        // no category; it also gives the Choice some width before any names are added.
        categoryChoice.add("          ");
        categoryChoice.addItemListener(this);
        DataModel dbdef = DataModel.getInstance();
        // The names come from Hashtable keys, whose enumeration order is unspecified, so the
        // Choice is neither alphabetical nor in creation order.
        Hashtable cats = dbdef.getCategories();
        if (cats != null) {
            Enumeration enm = cats.keys();
            while (enm.hasMoreElements()) {
                categoryChoice.add((String) enm.nextElement());
            }
        }

        Button newButton = new Button(buttons.getString("new"));
        newButton.setActionCommand("new");
        newButton.addActionListener(this);
        Button renameButton = new Button(buttons.getString("rename"));
        renameButton.setActionCommand("rename");
        renameButton.addActionListener(this);
        Button removeButton = new Button(buttons.getString("remove"));
        removeButton.setActionCommand("remove");
        removeButton.addActionListener(this);

        itemList = new List();
        // AWT fires an ActionEvent from a List on a double-click or Enter; actionPerformed treats
        // any event from a List as an edit request.
        itemList.addActionListener(this);

        buttonPanel = new Panel();

        JCButton addButton = new JCButton(null, cards.loadImageByName("/pics/add.gif"), 0);
        addButton.setActionCommand("add");
        addButton.addActionListener(this);
        JCButton editButton = new JCButton(null, AldaRex.loadImage(this, "/pics/edit.gif"), 0);
        editButton.setActionCommand("edit");
        editButton.addActionListener(this);
        JCButton delButton = new JCButton(null, cards.loadImageByName("/pics/remove.gif"), 0);
        delButton.setActionCommand("delete");
        delButton.addActionListener(this);
        JCButton upButton = new JCButton(null, cards.loadImageByName("/pics/up.gif"), 0);
        upButton.setActionCommand("up");
        upButton.addActionListener(this);
        JCButton downButton = new JCButton(null, cards.loadImageByName("/pics/down.gif"), 0);
        downButton.setActionCommand("down");
        downButton.addActionListener(this);
        JCButton okButton = new JCButton(null, cards.loadImageByName("/pics/ok.gif"), 0);
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);

        // GridBag rows: the label and Choice, then the three category buttons, then the item list,
        // which takes all spare height through weighty, then the icon button grid.
        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints;
        setModal(true);
        setTitle(strings.getString("categories"));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(categoryLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // REMAINDER ends the row, so the next component starts a new one.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(categoryChoice, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        gridBagConstraints.weightx = 1.0;
        add(newButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(renameButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(removeButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        // RELATIVE makes the list the next-to-last row, leaving the last row for the button panel.
        gridBagConstraints.gridheight = GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 2, 5, 2);
        add(itemList, gridBagConstraints);

        // Two rows of three: add, edit and delete on top, up, down and OK below, in the order they
        // are added.
        buttonPanel.setLayout(new GridLayout(2, 3, 5, 0));
        buttonPanel.add(addButton);
        buttonPanel.add(editButton);
        buttonPanel.add(delButton);
        buttonPanel.add(upButton);
        buttonPanel.add(downButton);
        buttonPanel.add(okButton);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(buttonPanel, gridBagConstraints);

        // Sizes the dialog from getPreferredSize below, which is either the main window's size or
        // 300 by 300.
        pack();
    }

    /* Internal handler for JClass API. */
    public void actionPerformed(JCActionEvent e) {
        // Converts the JClass event into an AWT ActionEvent so that both kinds of button share one
        // dispatcher; the source is a JCButton, never a List, so the command branch handles it.
        actionPerformed(new ActionEvent(e.getSource(), e.getID(), e.getActionCommand()));
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof List) {
            editItem();
        } else {
            // The command strings match those set in buildUi; any other command is ignored.
            String ac = e.getActionCommand();
            if (ac.equalsIgnoreCase("new")) {
                addCategory();
            } else if (ac.equalsIgnoreCase("rename")) {
                renameCategory();
            } else if (ac.equalsIgnoreCase("remove")) {
                removeCategory();
            } else if (ac.equalsIgnoreCase("add")) {
                addItem();
            } else if (ac.equalsIgnoreCase("delete")) {
                removeItem();
            } else if (ac.equalsIgnoreCase("edit")) {
                editItem();
            } else if (ac.equalsIgnoreCase("up")) {
                moveItemUp();
            } else if (ac.equalsIgnoreCase("down")) {
                moveItemDown();
            } else if (ac.equalsIgnoreCase("ok")) {
                // OK only hides and disposes the dialog, because every change has already gone
                // into the model.
                setVisible(false);
                dispose();
            }
        }
    }

    /**
     * Add new category.
     */
    private void addCategory() {
        String catName = InputDialog.askInput(cards, cards.getMessage("new.category"), strings.getString("name"));
        // Surrounding spaces are dropped so that the name can be matched later against the trimmed
        // Choice selection.
        catName = catName.trim();
        // An existing name adds nothing, so its items stay.
        if (catName.length() > 0 && DataModel.getInstance().getCategoryItems(catName) == null) {
            currentItems = new Vector();
            // The same Vector becomes the model's item list and currentItems, so both refer to one
            // empty list.
            DataModel.getInstance().setCategory(catName, currentItems);
            categoryChoice.add(catName);
            categoryChoice.select(catName);
            // Selecting an entry in code fires no ItemEvent, so the item list is refreshed by
            // hand; itemStateChanged ignores its argument, which makes null acceptable.
            itemStateChanged(null);
        }
    }

    /**
     * Rename selected category.
     */
    private void renameCategory() {
        // The blank placeholder trims to empty, so nothing is renamed when no category is chosen.
        String catName = categoryChoice.getSelectedItem().trim();
        if (catName.length() > 0) {
            String newName = InputDialog.askInput(cards, cards.getMessage("new.name"), strings.getString("category"), catName).trim();
            // Surrounding spaces are dropped, and an existing name renames nothing.
            DataModel def = DataModel.getInstance();
            if (newName.length() > 0 && def.getCategoryItems(newName) == null) {
                def.renameCategory(catName, newName);
                // Removing and re-adding moves the renamed entry to the end of the Choice; the
                // item list is not reloaded because the items it shows now belong to the new name.
                categoryChoice.remove(catName);
                categoryChoice.add(newName);
                categoryChoice.select(newName);
            }
        }
    }

    /**
     * Delete selected category.
     */
    private void removeCategory() {
        String catName = categoryChoice.getSelectedItem().trim();
        if (catName.length() > 0) {
            // Only a Yes from the confirmation dialog goes on to remove.
            int ret = MessageDialog.showMessage(cards, cards.getMessage("confirm"), MessageDialog.TYPE_YES_NO_CANCEL, cards.getMessage("are.you.sure"));
            if (ret == MessageDialog.RESULT_YES) {
                // A false result means the model kept the category, so the widgets stay unchanged
                // and a cannot-delete message is shown instead.
                if (DataModel.getInstance().removeCategory(catName)) {
                    categoryChoice.remove(catName);
                    itemList.removeAll();
                } else {
                    MessageDialog.showMessage(cards, cards.getMessage("cannot.delete"),
                                    MessageDialog.TYPE_OK, cards.getMessage("field.dep"));
                }
            }
        }
    }

    /**
     * Add new item to selected category.
     */
    private void addItem() {
        String catName = categoryChoice.getSelectedItem().trim();
        if (catName.length() > 0) {
            ResourceBundle labels = AldaRex.getLabelsBundle();
            // Unlike category names, items are not trimmed, so only a fully empty answer is
            // refused and surrounding spaces are kept.
            String item = InputDialog.askInput(cards, cards.getMessage("item.new"), labels.getString("item"));
            if (item.length() > 0) {
                // The untrimmed selection is passed as the key; it equals the stored name because
                // names enter the Choice already trimmed.
                DataModel.getInstance().addCategoryItem(categoryChoice.getSelectedItem(), item);
                itemList.add(item);
            }
        } else {
            MessageDialog.showMessage(cards, cards.getMessage("error"),
                            MessageDialog.TYPE_OK, cards.getMessage("select.category"));
        }
    }

    /**
     * Delete selected item from category.
     */
    private void removeItem() {
        String item = itemList.getSelectedItem();
        if (item != null) {
            DataModel.getInstance().removeCategoryItem(categoryChoice.getSelectedItem(), item);
            // List.remove with a String drops the first entry equal to the item.
            itemList.remove(item);
        }
    }

    /**
     * Edit selected item name.
     */
    private void editItem() {
        String item = itemList.getSelectedItem();
        if (item != null) {
            // The index is taken before the removal so that the renamed item goes back into the
            // same place, for example the third entry stays third.
            int index = itemList.getSelectedIndex();
            ResourceBundle labels = AldaRex.getLabelsBundle();
            String ret = InputDialog.askInput(cards, cards.getMessage("item.edit"), labels.getString("item"), item);
            // An empty answer leaves the item as it was.
            if (ret.length() > 0) {
                DataModel.getInstance().renameCategoryItem(categoryChoice.getSelectedItem(), item, ret);
                itemList.remove(item);
                itemList.add(ret, index);
                itemList.select(index);
            }
        }
    }

    /**
     * Move selected item up.
     */
    private void moveItemUp() {
        String item = itemList.getSelectedItem();
        if (item != null) {
            int pos = itemList.getSelectedIndex();
            // The top item cannot move up. Example: with a, b, c and b selected at position 1, the
            // list becomes b, a, c and position 0 is selected.
            if (pos > 0) {
                DataModel.getInstance().moveCategoryItem(categoryChoice.getSelectedItem(), item, -1);
                itemList.remove(pos);
                itemList.add(item, pos - 1);
                itemList.select(pos - 1);
            }
        }
    }

    /**
     * Move selected item down.
     */
    private void moveItemDown() {
        String item = itemList.getSelectedItem();
        if (item != null) {
            int pos = itemList.getSelectedIndex();
            // The last item cannot move down: with three items, position 2 fails 2 < 2.
            if (pos < itemList.getItemCount() - 1) {
                DataModel.getInstance().moveCategoryItem(categoryChoice.getSelectedItem(), item, 1);
                itemList.remove(pos);
                itemList.add(item, pos + 1);
                itemList.select(pos + 1);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e) {
        String catName = categoryChoice.getSelectedItem();
        // The placeholder clears the list; for a real name the list is refilled in the model's
        // order.
        if (catName.trim().length() > 0) {
            currentItems = DataModel.getInstance().getCategoryItems(catName);
            // When the model has no items for the name, currentItems becomes null and the list
            // keeps its old contents.
            if (currentItems != null) {
                itemList.removeAll();
                Enumeration enm = currentItems.elements();
                while (enm.hasMoreElements()) {
                    itemList.add((String) enm.nextElement());
                }
            }
        } else {
            itemList.removeAll();
        }
    }

    /* (non-Javadoc)
     * @see java.awt.Container#getMaximumSize()
     */
    public Dimension getMaximumSize() {
        // The dialog is never allowed to be larger than the main window.
        return cards.getMaximumSize();
    }

    /* (non-Javadoc)
     * @see java.awt.Container#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        if (cards.getSettings().useMainWindowSize()) {
            return cards.getPreferredSize();
        } else {
            return new Dimension(300, 300);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    public void windowClosing(WindowEvent e) {
        // Closing through the window frame has the same effect as OK; dispose also hides the
        // dialog.
        dispose();
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    public void windowOpened(WindowEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    public void windowActivated(WindowEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    public void windowClosed(WindowEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
     */
    public void windowIconified(WindowEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
     */
    public void windowDeiconified(WindowEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
     */
    public void windowDeactivated(WindowEvent e) {
    }

}
