/*
 * Shows a modal dialog that lists the given field names in a drop-down, in the vector's order, for
 * picking a field to show statistics on. OK passes the chosen name to showStats and closes; cancel
 * or the window's close button closes without that call.
 */
package nrs.aldarex.dialog;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import app.aldarex.AldaRex;

/**
A dialog for selecting a field to generate statistics on.
*/

public class SelectFieldDialog extends Dialog implements JCActionListener, WindowListener
{
  private Choice fieldChoice;
  private AldaRex cards = null;

  public SelectFieldDialog(AldaRex aldarex, Vector fieldNames)
  {
    super(aldarex, true);

    cards = aldarex;

    ResourceBundle buttons = AldaRex.getButtonsBundle();
    ResourceBundle labels = AldaRex.getLabelsBundle();

    setFont(AldaRex.font);
    setTitle(labels.getString("select.field"));
    
    setLayout(new BorderLayout(2,2));

    addWindowListener(this);

    Panel inputPanel = new Panel();
    add(inputPanel, BorderLayout.CENTER);
    inputPanel.add(new Label(labels.getString("field")+":"));

    fieldChoice = new Choice();
    // Each element is cast to String, so the vector must hold only strings; any other type throws
    // ClassCastException while the dialog is being built.
    Enumeration enm = fieldNames.elements();
    while (enm.hasMoreElements())
      fieldChoice.add((String)enm.nextElement());
    
    inputPanel.add(fieldChoice);

    // One row with two equal cells: cancel on the left and OK on the right.
    Panel buttonPanel = new Panel(new GridLayout(1, 2, 2, 2));
    add(buttonPanel, BorderLayout.SOUTH);

    JCButton cancelButton = new JCButton(buttons.getString("cancel"), 
        AldaRex.loadImage(this, "/pics/cancel.gif"), 1);
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    JCButton okButton = new JCButton(buttons.getString("ok"), 
        AldaRex.loadImage(this, "/pics/ok.gif"), 1);
    // The command "OK" is upper case here and must match the test in actionPerformed exactly.
    okButton.setActionCommand("OK");
    okButton.addActionListener(this);
    buttonPanel.add(okButton);
  }

  /* Button handlers */
  
  public void actionPerformed(JCActionEvent e)
  {
    String ac = e.getActionCommand();
    
    if (ac.equals("OK"))
    {
      // The dialog is still open while showStats runs and is disposed after it returns. With an
      // empty name list the choice has no selection, and null is passed.
      cards.showStats(fieldChoice.getSelectedItem());
      windowClosing(null);
    }
    else if (ac.equals("cancel"))
      windowClosing(null);
  }

  /**
   * Shared close path for both buttons and the window's close button.
   */
  public void windowClosing(WindowEvent e)
  {
    dispose();
  }
  
  public void windowActivated(WindowEvent e) {}
  public void windowClosed(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowOpened(WindowEvent e) {}
}
