/*
 * Asks the user for one line of text in a modal dialog that the static askInput builds and runs.
 * askInput blocks on show until OK, Cancel, Enter, Escape or the window close disposes the dialog.
 * The answer is read from a static text field that askInput replaces on each call and that the
 * instance methods share, so the value is still readable after the dialog is disposed. Cancel and
 * Escape clear the field before closing, so their answer is empty.
 */
package nrs.aldarex.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import app.aldarex.AldaRex;

/**
 * A simple input dialog.
 */
public class InputDialog extends Dialog implements JCActionListener,
	KeyListener, WindowListener {

	/**
	 * Shared by all instances; askInput assigns a new field on each call and reads it after the
	 * dialog closes.
	 */
	private static TextField inputField = null;

	private InputDialog(Frame parent, String title)
	{
		super(parent, title, true);
		setFont(AldaRex.font);
	}
	private InputDialog(Dialog parent, String title)
	{
		super(parent, title, true);
		setFont(AldaRex.font);
	}
	/**
	 * Displays modal dialog for asking input from user.
	 * @param parent Parent window.
	 * @param title Dialog's title.
	 * @param question Question to be asked.
	 * @param defaultVal A default value for input field. May be null.
	 * @return Text in the input field; empty if cancelled.
	 */
	public static String askInput(
		Window parent,
		String title,
		String question,
		String defaultVal)
	{
		ResourceBundle buttons = AldaRex.getButtonsBundle();
		InputDialog inputDialog = null;
		// The owner constructor is chosen by the parent's type; any Window that is not a Frame is
		// cast to Dialog.
		if (parent instanceof Frame)
		{
			inputDialog = new InputDialog((Frame) parent, title);
		}
		else
		{
			inputDialog = new InputDialog((Dialog) parent, title);
		}
		inputDialog.addWindowListener(inputDialog);
		inputDialog.setLayout(new BorderLayout());

		Panel inputPanel = new Panel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		Label questionLabel = new Label(question);
		// The question label takes one cell and the field takes the rest of the row, stretching
		// horizontally since it alone has horizontal weight.
		gbc.gridwidth = 1;
		gbc.insets = new Insets(5, 5, 5, 10);
		inputPanel.add(questionLabel, gbc);
		inputField = new TextField(10);
		inputField.addKeyListener(inputDialog);
		if (defaultVal != null)
		{
			inputField.setText(defaultVal);
		}
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(5, 0, 5, 5);
		inputPanel.add(inputField, gbc);

		Panel buttonPanel = new Panel(new GridLayout(1, 2, 5, 2));
		JCButton okButton =
			new JCButton(buttons.getString("ok"), AldaRex.loadImage(
				inputDialog,
				"/pics/ok.gif"), 1);
		okButton.setActionCommand("ok");
		okButton.addActionListener(inputDialog);
		buttonPanel.add(okButton);

		JCButton cancelButton =
			new JCButton(buttons.getString("cancel"), AldaRex.loadImage(
					inputDialog,
				"/pics/cancel.gif"), 1);
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(inputDialog);
		buttonPanel.add(cancelButton);

		inputDialog.add(inputPanel, "Center");
		inputDialog.add(buttonPanel, "South");

		inputDialog.pack();
		AldaRex.centerOn(parent, inputDialog);
		// show returns only once the modal dialog has been closed, and only then is the field
		// read.
		inputDialog.show();
		inputDialog.dispose();
		
		return inputField.getText();
	}
	public static String askInput(
		Window parent,
		String title,
		String question)
	{
		return askInput(parent, title, question, null);			
	}

	@Override
	public void show()
	{
		super.show();
		inputField.requestFocus();			
	}
	public void actionPerformed(JCActionEvent e)
	{
		String ac = e.getActionCommand();
		if (ac.equals("cancel"))
		{
			// TextComponent.setText with null sets empty text, which askInput then returns for a
			// cancel.
			inputField.setText(null);			
		}
		dispose();
	}
// WindowListner
	public void windowClosing(WindowEvent e)
	{
		// Closing the window keeps the text as typed, so askInput returns it just as for OK.
		dispose();
	}
	public void windowOpened(WindowEvent e)
	{
		// A non-empty default is selected in full when the dialog opens, so typing replaces it.
		if (inputField.getText().length() > 0)
		{
			inputField.select(0, inputField.getText().length());
		}
	}
	public void windowActivated(WindowEvent e)
	{
	}
	public void windowClosed(WindowEvent e)
	{
	}
	public void windowIconified(WindowEvent e)
	{
	}
	public void windowDeiconified(WindowEvent e)
	{
	}
	public void windowDeactivated(WindowEvent e)
	{
	}

	// KeyListener
	public void keyPressed(KeyEvent e)
	{
	}
	public void keyReleased(KeyEvent e)
	{
		// Enter and Escape in the field map to the ok and cancel commands, so they close the
		// dialog the same way as the buttons.
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			actionPerformed(new JCActionEvent(this, 0, "ok"));			
		}
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			actionPerformed(new JCActionEvent(this, 0, "cancel"));			
		}
	}
	public void keyTyped(KeyEvent e)
	{
	}
}
