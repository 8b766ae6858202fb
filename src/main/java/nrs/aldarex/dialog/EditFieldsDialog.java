/*
 * Shows a modal editor for the program's field definitions: a list of fields plus a column of icon
 * buttons to close, add, edit, delete and reorder them. The list is registered as an observer of
 * the shared DataModel so it can follow changes to the model, and it is unregistered when the
 * window closes. Deletes and moves act on the model at once. A move also sets a flag, and
 * finishFieldMove is called once when the dialog closes with OK rather than after each move.
 * Adding and editing open a FieldEditDialog for the selected index.
 */
package nrs.aldarex.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import app.aldarex.DataModel;
import app.aldarex.FieldDef;
import app.aldarex.FieldList;
import app.aldarex.AldaRex;

/**
A dialog for editing the list of field definitions.
*/

public class EditFieldsDialog extends Dialog implements JCActionListener, WindowListener
{
  private AldaRex cards = null;
  private FieldList fieldList = null;
  private int editIndex = -1;
  /**
   * Set by any move that passes the Boolean check and stays set until the dialog closes.
   */
  private boolean fieldsMoved = false;

  public EditFieldsDialog(AldaRex aldarex)
  {
    super(aldarex, true);

    cards = aldarex;

    ResourceBundle labels = AldaRex.getLabelsBundle();

    setTitle(labels.getString("edit.fields"));
    setFont(AldaRex.font);
    
    setLayout(new BorderLayout());

    // Six rows, one per button, stacked down the right side.
    Panel toolbar = new Panel(new GridLayout(6, 1, 2, 2));

    JCButton ok = new JCButton(null, aldarex.loadImageByName("/pics/ok.gif"),0);
    ok.setActionCommand("Field_OK");
    ok.addActionListener(this);
    toolbar.add(ok);

    JCButton newField = new JCButton(null, aldarex.loadImageByName("/pics/add.gif"),0);
    newField.setActionCommand("Field_New");
    newField.addActionListener(this);
    toolbar.add(newField);

    JCButton editField = new JCButton(null, aldarex.loadImageByName("/pics/edit.gif"),0);
    editField.setActionCommand("Field_Edit");
    editField.addActionListener(this);
    toolbar.add(editField);

    JCButton deleteField = new JCButton(null, aldarex.loadImageByName("/pics/remove.gif"),0);
    deleteField.setActionCommand("Field_Delete");
    deleteField.addActionListener(this);
    toolbar.add(deleteField);

    JCButton up = new JCButton(null, aldarex.loadImageByName("/pics/up.gif"),0);
    up.setActionCommand("Field_Up");
    up.addActionListener(this);
    toolbar.add(up);

    JCButton down = new JCButton(null, aldarex.loadImageByName("/pics/down.gif"),0);
    down.setActionCommand("Field_Down");
    down.addActionListener(this);
    toolbar.add(down);

    add(toolbar, BorderLayout.EAST);

    fieldList = new FieldList(aldarex);
    DataModel.getInstance().addObserver(fieldList);

    // An action from the list opens the field editor in edit mode for the selected field, like the
    // edit button but without its selection check.
    fieldList.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ResourceBundle labels = AldaRex.getLabelsBundle();
        openFieldDialog(labels.getString("edit.field"),true);
      }
    });
    add(fieldList, BorderLayout.CENTER);

    addWindowListener(this);
  }

  /* Button action */
  
  public void actionPerformed(JCActionEvent e)
  {
    String ac = e.getActionCommand();
    ResourceBundle labels = AldaRex.getLabelsBundle();
    
    if (ac.equals("Field_OK"))
    {
      // Closing with the window's close button disposes without this call.
      if (fieldsMoved)
      {
        DataModel.getInstance().finishFieldMove();
      }
      setVisible(false);
      dispose();
    }
    else if (ac.equals("Field_New"))
    {
      openFieldDialog(labels.getString("add.field"),false);
    }
    else if (ac.equals("Field_Edit"))
    {
      int sel = fieldList.getSelectedIndex();
      // With nothing selected, the button does nothing.
      if (sel < 0)
        return;        
      editIndex = sel;
      openFieldDialog(labels.getString("edit.field"),true);
    }
    else if (ac.equals("Field_Up"))
    {
      moveField(-1);
    }
    else if (ac.equals("Field_Down"))
    {
      moveField(1);
    }
    else if (ac.equals("Field_Delete"))
    {
      deleteField();
    }
  }
  
  /* Operations */
  
  private void openFieldDialog(String title, boolean edit)
  {
    // With no selection the index is -1, and it is passed on as it is; adding uses the current
    // selection as well.
    int fieldIndex = fieldList.getSelectedIndex();
    FieldEditDialog dialog = new FieldEditDialog(cards, this, title, edit, fieldIndex);
    dialog.pack();
    AldaRex.centerOn(this, dialog);
    dialog.show();    
  }
  
  /* Remove a field */

  private void deleteField()
  {
    DataModel dataModel = DataModel.getInstance();
    int selection = fieldList.getSelectedIndex();

    // Deleting needs a selection and at least two fields, so the last field can never be removed;
    // otherwise the button does nothing.
    if (selection > -1 && dataModel.getFieldCount() > 1)
    {
      int ret = MessageDialog.showMessage(cards,cards.getMessage("confirm"),
                                          MessageDialog.TYPE_YES_NO_CANCEL, 
                                          cards.getMessage("are.you.sure"));
      if (ret == MessageDialog.RESULT_YES)
      {
        /* The first field cannot be removed while the second is Boolean */
        if (selection == 0)
        {  
          FieldDef field = dataModel.getField(1);
          if (field != null && field.getType() == FieldDef.TYPE_BOOLEAN)
          {
              Toolkit.getDefaultToolkit().beep();
              MessageDialog.showMessage(cards,cards.getMessage("cannot.delete"),
                                        MessageDialog.TYPE_OK, 
                                        cards.getMessage("cannot.delete.msg"));
              return;
          }
        }
        dataModel.removeField(selection);
      }
    }
  }

  /* Move a field */
  
  private void moveField(int incr)
  {
    int selection = fieldList.getSelectedIndex();
    DataModel dataModel = DataModel.getInstance();
    
    if (selection > -1)
    {
        /* No swapping of the first two fields while the second is Boolean */
        if ((dataModel.getFieldCount() > 1 && selection == 0 && incr == 1) ||
             selection == 1 && incr == -1)
        {
            // Reached when moving field 0 down or field 1 up, since either swap would put the
            // Boolean field first. Example: with fields Name and Done, where Done is Boolean, Down
            // on Name or Up on Done is refused.
            FieldDef field = dataModel.getField(1);
            
            if (field.getType() == FieldDef.TYPE_BOOLEAN)
            {
                Toolkit.getDefaultToolkit().beep();
                MessageDialog.showMessage(cards,cards.getMessage("cannot.move"),
                                        MessageDialog.TYPE_OK, 
                                        cards.getMessage("cannot.move.msg"));
                return;                  
            }
        }
        
        // The model returns the field's new index, and that index is reselected so repeated
        // presses keep moving the same field.
        int newpos = dataModel.moveField(selection, incr);
        fieldList.select(newpos);
        fieldsMoved = true;
    }
  }

  /**
   * Given -1, this selects the last list item, which is index 4 when there are five items; the
   * item is also scrolled into view.
   */
  void selectField(int fieldIndex)
  {
    if (fieldIndex == -1)
      fieldIndex = fieldList.getItemCount() - 1;
    
    fieldList.select(fieldIndex);
    fieldList.makeVisible(fieldIndex);
  }
  
  /* Size */
  
  public Dimension getMaximumSize()
  {
    return cards.getMaximumSize();
  }

  public Dimension getPreferredSize()
  {
    // When the settings ask for it, the dialog takes the main window's preferred size; otherwise
    // it uses a fixed 400 by 300.
    if (cards.getSettings().useMainWindowSize())
      return cards.getPreferredSize();
    else
      return new Dimension(400, 300);
  }
  
  /* Window handlers */
  
  public void windowActivated(WindowEvent e) {}
  public void windowClosed(WindowEvent e)
  {
    // OK and the window's close button both dispose: the list stops following the model
    DataModel.getInstance().deleteObserver(fieldList);
  }
  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowOpened(WindowEvent e) {}

  /**
   * Disposing fires windowClosed, which removes the list as an observer.
   */
  public void windowClosing(WindowEvent e)
  {
    dispose();
  }
}
