/*
 * Shows a modal prompt that sets the program's password through setPassword and can ask for it
 * twice. With verify on, both fields must match, or an error appears and the dialog stays open;
 * without it, the first field is saved directly. Enter and Escape in either field act as the OK
 * and cancel buttons through the same action handler.
 */
package nrs.aldarex.dialog;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import app.aldarex.AldaRex;

/**
A dialog for entering a password.
*/

public class PasswordDialog extends Dialog implements JCActionListener, KeyListener
{
  private AldaRex cards = null;
  private TextField passwordField = new TextField(10);
  private TextField verifyField   = new TextField(10);
  /**
   * Chosen for each instance in the constructor; it decides the layout, whether the second field
   * is shown and whether OK compares the two.
   */
  private boolean verify = true;

  public PasswordDialog(AldaRex aldarex, String currentPassword, boolean verify)
  {
    super(aldarex, true);

    cards = aldarex;
    this.verify = verify;
    
    ResourceBundle buttons = AldaRex.getButtonsBundle();
    ResourceBundle labels = AldaRex.getLabelsBundle();

    setFont(AldaRex.font);
    setTitle(labels.getString("enter.password"));
    
    // Each row holds a label and its field, and a last row holds OK and cancel, so verify needs
    // three rows and no verify needs two.
    if (verify)
      setLayout(new GridLayout(3, 2, 2, 2));
    else
      setLayout(new GridLayout(2, 2, 2, 2));
      
    add(new Label(labels.getString("enter.password")+":"));
    
    passwordField.setEchoChar('*');
    passwordField.addKeyListener(this);
    // An existing password fills in the field, shown as asterisks.
    if (currentPassword.length() > 0)
      passwordField.setText(currentPassword);

    add(passwordField);

    if (verify)
    {
      add(new Label(labels.getString("reenter.password")+":"));
      
      verifyField.setEchoChar('*');
      verifyField.addKeyListener(this);
      if (currentPassword != null)
        verifyField.setText(currentPassword);
        
      add(verifyField);
    }
    
    JCButton okButton = new JCButton(buttons.getString("ok"), 
            AldaRex.loadImage(this, "/pics/ok.gif"), 1);
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    add(okButton);
    
    JCButton cancelButton = new JCButton(buttons.getString("cancel"), 
             AldaRex.loadImage(this, "/pics/cancel.gif"), 1);
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);
    add(cancelButton);
  }

  /* Button event handler */
  
  public void actionPerformed(JCActionEvent e)
  {
    String ac = e.getActionCommand();
    
    if (ac.equals("ok"))
    {
      String pass1 = passwordField.getText();
      // Read even without verify; in that case the field is not shown and its text is ignored.
      String pass2 = verifyField.getText();
      
      if (verify)
      {
        // The comparison is exact and case-sensitive, and empty equals empty, so two blank fields
        // set an empty password.
        if (!pass1.equals(pass2))
        {
          MessageDialog.showMessage(cards,cards.getMessage("incorrect.password"),
                                    MessageDialog.TYPE_OK, 
                                    cards.getMessage("pass.no.match"));
          return;
        }
        else
          cards.setPassword(pass1);
      }
      else
        cards.setPassword(pass1);
    }
      
    // Reached on cancel and on an OK that matches or needs no check, so every path except a
    // mismatch closes the dialog.
    dispose();
  }
  
  /* Focus on the password field */
  
  public void show()
  {
    super.show();
    passwordField.requestFocus();
  }
  
  public void keyReleased(KeyEvent e)
  {
    // Checked on key release, after the key press has reached the field; Escape sends "cancel",
    // which only disposes.
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
      actionPerformed(new JCActionEvent(this, 0, "ok"));
    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
      actionPerformed(new JCActionEvent(this, 0, "cancel"));
  }

  public void keyTyped(KeyEvent e) {}
  public void keyPressed(KeyEvent e) {}
}
