package nrs.aldarex.dialog;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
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
import app.aldarex.FieldDef;

/**
 * The dialog for adding a field definition or editing an existing one. It is opened by
 * EditFieldsDialog, which it tells which entry to select once the model has changed.
 */
public class FieldEditDialog extends Dialog implements ItemListener, JCActionListener, WindowListener
{
    private AldaRex cards;
    private EditFieldsDialog fieldsDialog;
    private DataModel database = DataModel.getInstance();

    /**
     * True only when an existing field is edited. An edit request without a selection
     * (fieldIndex -1) is treated as a new field.
     */
    private boolean edit;
    private int fieldIndex;

    private TextField nameField;
    private Choice typeChoice;
    private Checkbox mandatoryCheckbox;
    /** Index 0 of both choices is a blank entry that stands for "none chosen". */
    private Choice categoryChoice;
    private Choice counterChoice;
    private TextField memoLinesField;
    /** The default value, or the expression of a calculated field. */
    private TextField valueField;

    /**
     * @param aldarex The main window.
     * @param parent The fields dialog this one sits over.
     * @param title The dialog's title.
     * @param edit True to edit the field at fieldIndex, false to add a new field.
     * @param fieldIndex The field to edit; ignored for a new field.
     */
    public FieldEditDialog(AldaRex aldarex, EditFieldsDialog parent, String title,
                           boolean edit, int fieldIndex)
    {
        super(parent, title, true);

        cards = aldarex;
        fieldsDialog = parent;
        this.edit = edit && fieldIndex >= 0 && fieldIndex < database.getFieldCount();
        this.fieldIndex = this.edit ? fieldIndex : -1;

        ResourceBundle labels = AldaRex.getLabelsBundle();
        ResourceBundle buttons = AldaRex.getButtonsBundle();

        setFont(AldaRex.font);
        setLayout(new BorderLayout());
        addWindowListener(this);

        /* Input rows */

        Panel inputPanel = new Panel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(3, 5, 3, 5);
        gbc.anchor = GridBagConstraints.WEST;

        nameField = new TextField(20);
        addRow(inputPanel, gbc, labels.getString("name"), nameField, true);

        typeChoice = new Choice();
        String[] typeNames = FieldDef.getTypeNames();
        for (int i = 0; i < typeNames.length; i++)
            typeChoice.add(typeNames[i]);
        typeChoice.addItemListener(this);
        addRow(inputPanel, gbc, labels.getString("type"), typeChoice, false);

        mandatoryCheckbox = new Checkbox();
        addRow(inputPanel, gbc, labels.getString("mandatory"), mandatoryCheckbox, false);

        categoryChoice = new Choice();
        categoryChoice.add("");
        addSorted(categoryChoice, database.getCategories());
        addRow(inputPanel, gbc, labels.getString("category"), categoryChoice, false);

        counterChoice = new Choice();
        counterChoice.add("");
        addSorted(counterChoice, database.getCounters());
        addRow(inputPanel, gbc, labels.getString("counter"), counterChoice, false);

        memoLinesField = new TextField(4);
        addRow(inputPanel, gbc, labels.getString("memo.lines"), memoLinesField, false);

        valueField = new TextField(20);
        addRow(inputPanel, gbc, labels.getString("value"), valueField, true);

        add(inputPanel, BorderLayout.CENTER);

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

        /* Starting values */

        FieldDef field = this.edit ? database.getField(this.fieldIndex) : null;
        if (field != null)
        {
            nameField.setText(field.getName());
            if (field.getType() >= 0 && field.getType() <= FieldDef.getMaxType())
                typeChoice.select(field.getType());
            mandatoryCheckbox.setState(field.isMandatory());
            if (field.getCategory() != null)
                categoryChoice.select(field.getCategory());
            if (field.getCounter() != null)
                counterChoice.select(field.getCounter());
            memoLinesField.setText(Integer.toString(field.getMemoLines()));
            if (field.getValue() != null)
                valueField.setText(field.getValue());
        }
        else
        {
            memoLinesField.setText("3");
        }

        // The first field is always mandatory; the model keeps it so.
        if ((this.edit && this.fieldIndex == 0) || (!this.edit && database.getFieldCount() == 0))
        {
            mandatoryCheckbox.setState(true);
            mandatoryCheckbox.setEnabled(false);
        }

        enableRows();
    }

    /**
     * Adds a label and its component as one row of the grid.
     */
    private void addRow(Panel panel, GridBagConstraints gbc, String text, Component comp,
                        boolean stretch)
    {
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        panel.add(new Label(text), gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = stretch ? 1.0 : 0.0;
        gbc.fill = stretch ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        panel.add(comp, gbc);
    }

    /**
     * Adds the keys of a table to a choice in alphabetical order.
     */
    private static void addSorted(Choice choice, Hashtable table)
    {
        if (table == null)
            return;
        Vector names = new Vector();
        Enumeration enm = table.keys();
        while (enm.hasMoreElements())
            names.addElement(enm.nextElement().toString());
        Collections.sort(names);
        for (int i = 0; i < names.size(); i++)
            choice.add((String) names.elementAt(i));
    }

    /**
     * Enables only the rows that apply to the chosen type.
     */
    private void enableRows()
    {
        int type = typeChoice.getSelectedIndex();
        categoryChoice.setEnabled(type == FieldDef.TYPE_CATEGORY);
        counterChoice.setEnabled(type == FieldDef.TYPE_COUNTER);
        memoLinesField.setEnabled(type == FieldDef.TYPE_MEMO);
        // A counter field takes its value from the counter.
        valueField.setEnabled(type != FieldDef.TYPE_COUNTER);
    }

    public void itemStateChanged(ItemEvent e)
    {
        enableRows();
    }

    public void actionPerformed(JCActionEvent e)
    {
        String ac = e.getActionCommand();
        if (ac.equals("ok"))
        {
            if (saveField())
                windowClosing(null);
        }
        else if (ac.equals("cancel"))
        {
            windowClosing(null);
        }
    }

    /**
     * Shows a refusal; the dialog stays open.
     */
    private void refuse(String titleKey, String messageKey, Component focus)
    {
        MessageDialog.showMessage(cards, cards.getMessage(titleKey), MessageDialog.TYPE_OK,
                                  cards.getMessage(messageKey));
        if (focus != null)
            focus.requestFocus();
    }

    /**
     * Checks the input and adds or replaces the field.
     * @return true when the model was changed and the dialog may close.
     */
    private boolean saveField()
    {
        String name = nameField.getText().trim();
        int type = typeChoice.getSelectedIndex();

        if (name.length() == 0)
        {
            refuse("error", "no.field.name", nameField);
            return false;
        }

        // In edit mode the field may keep its own name, but not take another field's.
        if (edit)
        {
            for (int i = 0; i < database.getFieldCount(); i++)
            {
                if (i != fieldIndex && name.equals(database.getField(i).getName()))
                {
                    refuse("error", "field.exists", nameField);
                    return false;
                }
            }
        }

        FieldDef newFD = new FieldDef(type, name);
        newFD.setMandatory(mandatoryCheckbox.getState());

        if (type == FieldDef.TYPE_CATEGORY)
        {
            if (categoryChoice.getSelectedIndex() <= 0)
            {
                refuse("error", "select.category", categoryChoice);
                return false;
            }
            newFD.setCategory(categoryChoice.getSelectedItem());
        }

        if (type == FieldDef.TYPE_COUNTER)
        {
            if (counterChoice.getSelectedIndex() <= 0)
            {
                refuse("error", "select.counter", counterChoice);
                return false;
            }
            newFD.setCounter(counterChoice.getSelectedItem());
        }

        if (type == FieldDef.TYPE_MEMO)
        {
            int lines = 0;
            try
            {
                lines = Integer.parseInt(memoLinesField.getText().trim());
            }
            catch (NumberFormatException nfex)
            {
                lines = 0;
            }
            if (lines < 1)
            {
                refuse("error", "invalid.memo.lines", memoLinesField);
                return false;
            }
            newFD.setMemoLines(lines);
        }
        else if (edit)
        {
            // Other types keep the line count they had, should they become memos again.
            newFD.setMemoLines(database.getField(fieldIndex).getMemoLines());
        }

        // An empty value means no default. Type and category are set by now, as setValue checks
        // the value against them.
        String value = valueField.getText();
        if (type != FieldDef.TYPE_COUNTER && value.length() > 0)
        {
            if (!newFD.setValue(value))
            {
                refuse("incorrect.value", "invalid.default", valueField);
                return false;
            }
        }

        if (edit)
        {
            database.replaceField(fieldIndex, newFD);
            fieldsDialog.selectField(fieldIndex);
        }
        else
        {
            if (!database.addField(newFD))
            {
                refuse("error", "field.exists", nameField);
                return false;
            }
            fieldsDialog.selectField(-1);
        }
        return true;
    }

    /* Window handlers */

    public void windowClosing(WindowEvent e)
    {
        setVisible(false);
        dispose();
    }

    public void windowOpened(WindowEvent e)
    {
        nameField.requestFocus();
    }

    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
}
