/*
 * Shows a modal editor for the comment text held by a CardStore, filled in from getInfo. Clicking
 * OK writes the text area's contents back with setInfo and closes; any other button closes without
 * saving.
 */
package nrs.aldarex.dialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextArea;
import java.util.ResourceBundle;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import app.aldarex.CardStore;
import app.aldarex.AldaRex;

/**
A dialog for editing a card comment.
*/

public class EditCommentDialog extends Dialog implements JCActionListener
{
  private TextArea commentArea;
  private CardStore cardStore = null;

  public EditCommentDialog(AldaRex aldarex, CardStore cards)
  {
    super(aldarex, true);
    cardStore = cards;
    
    ResourceBundle labels = AldaRex.getLabelsBundle();
    
    setTitle(labels.getString("edit.comment"));
    setFont(AldaRex.font);
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gbl);

    // The text area spans the full row and takes all spare space in both directions, so it grows
    // with the dialog.
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;

    commentArea = new TextArea(cards.getInfo(), 5, 20);
    gbl.setConstraints(commentArea, gbc);
    add(commentArea);

    ResourceBundle buttons = AldaRex.getButtonsBundle();
    
    JCButton okButton = new JCButton(buttons.getString("ok"), aldarex.loadImageByName("/pics/ok.gif"),1);
    okButton.setActionCommand("OK");
    okButton.addActionListener(this);
    // The buttons share one row with no vertical weight: OK takes width 1 and cancel ends the row,
    // and both fill horizontally.
    gbc.gridwidth = 1;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbl.setConstraints(okButton, gbc);
    add(okButton);
    
    JCButton cancel = new JCButton(buttons.getString("cancel"), aldarex.loadImageByName("/pics/cancel.gif"),1);
    cancel.setActionCommand("CANCEL");
    cancel.addActionListener(this);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(cancel, gbc);
    add(cancel);
  }

  /* Button Handling */
  
  public void actionPerformed(JCActionEvent e)
  {
    String ac = e.getActionCommand();
    
    // Only the OK command saves; cancel and any other command fall through to dispose, which
    // discards the edits.
    if (ac.equals("OK"))
      cardStore.setInfo(commentArea.getText());
      
    dispose();
  }
}
