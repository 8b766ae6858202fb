/*
 * Lets the user pick one of the data model's categories and a target file, then writes that
 * category's items to the file as UTF-8 text, one item per line. The category list is filled once,
 * at construction, from the keys of the model's category table, sorted alphabetically. All buttons
 * are routed through actionPerformed(ActionEvent): the AWT browse button directly, and the JClass
 * cancel and OK buttons by re-wrapping their event. OK runs exportCatalog, which checks the file
 * name and asks before overwriting. The dialog closes only after a successful write; on a refusal
 * or error it stays open.
 */
package nrs.aldarex.dialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import app.aldarex.AldaRex;
import app.aldarex.DataModel;

/**
 * The dialog for exporting a category's catalogue: its items, one per line, to a text file.
 */
public class CatalogDialog extends Dialog implements ActionListener, JCActionListener, WindowListener
{
    private AldaRex cards;
    /**
     * The model singleton is read when the category list is built and again at export time, so the
     * items written are those in the model when OK is pressed.
     */
    private DataModel database = DataModel.getInstance();

    private Choice categoryChoice;
    private TextField fileField;

    public CatalogDialog(AldaRex aldarex)
    {
        super(aldarex, true);
        cards = aldarex;

        ResourceBundle labels = AldaRex.getLabelsBundle();
        ResourceBundle buttons = AldaRex.getButtonsBundle();

        // The menu entry's own text serves as the title.
        setTitle(AldaRex.getMenuBundle().getString("cat.export"));
        setFont(AldaRex.font);
        setLayout(new BorderLayout());
        addWindowListener(this);

        /* Selection panel */

        Panel selectionPanel = new Panel(new GridBagLayout());
        // One constraints object is reused for every cell, and the layout copies it on each add,
        // so gridwidth, fill and weightx are reset before the adds that need other values.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);

        selectionPanel.add(new Label(labels.getString("category")), gbc);

        categoryChoice = new Choice();
        // A null category table leaves the choice empty, and getSelectedItem then returns null at
        // export.
        Hashtable cats = database.getCategories();
        if (cats != null)
        {
            Vector names = new Vector();
            Enumeration enm = cats.keys();
            while (enm.hasMoreElements())
                names.addElement(enm.nextElement().toString());
            // Hashtable key order is unspecified, so the names are sorted before being added; for
            // example, keys Tools and Books show as Books, Tools.
            Collections.sort(names);
            for (int i = 0; i < names.size(); i++)
                categoryChoice.add((String) names.elementAt(i));
        }
        // REMAINDER ends the row, so the label and choice form the first row and the file label,
        // text field and browse button form the second, where only the text field widens.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        selectionPanel.add(categoryChoice, gbc);

        gbc.gridwidth = 1;
        selectionPanel.add(new Label(labels.getString("file")), gbc);

        fileField = new TextField(20);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        selectionPanel.add(fileField, gbc);

        Button browseButton = new Button(buttons.getString("browse"));
        browseButton.setActionCommand("browse");
        browseButton.addActionListener(this);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        selectionPanel.add(browseButton, gbc);

        add(selectionPanel, BorderLayout.CENTER);

        /* Buttons */

        Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.RIGHT, 5, 5));

        JCButton cancelButton = new JCButton(buttons.getString("cancel"),
            aldarex.loadImageByName("/pics/cancel.gif"), 1);
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        JCButton okButton = new JCButton(buttons.getString("ok"),
            aldarex.loadImageByName("/pics/ok.gif"), 1);
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    /* Button handling */

    public void actionPerformed(ActionEvent e)
    {
        String ac = e.getActionCommand();
        if (ac.equals("browse"))
            browseFile();
        else if (ac.equals("cancel"))
            windowClosing(null);
        else if (ac.equals("ok"))
            exportCatalog();
    }

    public void actionPerformed(JCActionEvent e)
    {
        // The JClass event is converted into an AWT ActionEvent with the same source, id and
        // command, so one dispatch handles both kinds of button.
        actionPerformed(new ActionEvent(e.getSource(), e.getID(), e.getActionCommand()));
    }

    /**
     * Choose the file to write.
     */
    private void browseFile()
    {
        // The save dialog is modal, so show blocks until the user picks a file or cancels.
        FileDialog fDialog = new FileDialog(cards, cards.getMessage("save.to"), FileDialog.SAVE);
        fDialog.show();
        String file = fDialog.getFile();
        String dir = fDialog.getDirectory();
        fDialog.dispose();

        // A null file name means the user cancelled, and the field keeps its text.
        if (file != null)
        {
            // Directory and file name are joined directly, and the caret is put at the end so the
            // file name part stays in view in the field.
            file = dir + file;
            fileField.setText(file);
            fileField.setCaretPosition(file.length());
        }
    }

    /**
     * Write the chosen category's items to the file, one per line in their order.
     */
    private void exportCatalog()
    {
        String fileName = fileField.getText();
        // Only an entirely empty text is refused here; other unusable paths show up as an
        // IOException from the write.
        if (fileName.length() == 0)
        {
            MessageDialog.showMessage(cards, cards.getMessage("error"),
                                      MessageDialog.TYPE_OK, cards.getMessage("no.file"));
            return;
        }

        File file = new File(fileName);
        // Overwriting needs confirmation. Any answer other than 0 aborts and leaves the dialog open.
        if (file.exists())
        {
            int ret = MessageDialog.showMessage(cards, cards.getMessage("confirm"),
                                                MessageDialog.TYPE_YES_NO_CANCEL, cards.getMessage("file.exists"));
            if (ret != MessageDialog.RESULT_YES)
                return;
        }

        String catName = categoryChoice.getSelectedItem();
        // With no selection the item list is null, and the file is still created, empty.
        Vector items = (catName == null) ? null : database.getCategoryItems(catName);

        AldaRex.log("Exporting catalogue of " + catName + " to " + file.getAbsolutePath(), 9);

        BufferedWriter out = null;
        try
        {
            // Opening the stream creates or truncates the file. Each item is written as its
            // String.valueOf text, so a null item writes the word null.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            if (items != null)
            {
                Enumeration enm = items.elements();
                while (enm.hasMoreElements())
                {
                    out.write(String.valueOf(enm.nextElement()));
                    out.newLine();
                }
            }
            out.close();
            // Clearing out after a successful close means the catch only tries to close again when
            // the failure came before or during close.
            out = null;
        }
        catch (IOException ioex)
        {
            if (out != null)
            {
                try { out.close(); } catch (IOException ignored) {}
            }
            // String.valueOf keeps a message-less exception from passing null to the dialog; the
            // text null is shown instead.
            MessageDialog.showMessage(cards, cards.getMessage("error"), MessageDialog.TYPE_OK,
                                      String.valueOf(ioex.getMessage()));
            return;
        }

        // The success message names only the file, not its directory, inside the localized
        // exported.to pattern.
        MessageFormat msgFormat = new MessageFormat(cards.getMessage("exported.to"));
        // The file name is argument 0 of the message pattern.
        String[] args = {file.getName()};
        MessageDialog.showMessage(cards, cards.getMessage("exported"), MessageDialog.TYPE_OK, msgFormat.format(args));

        windowClosing(null);
    }

    /**
     * The dialog is disposed rather than just hidden, so another export needs a new CatalogDialog.
     */
    public void windowClosing(WindowEvent e)
    {
        setVisible(false);
        dispose();
    }

    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
}
