/*
 * Shows one or more lines of text in a modal dialog with either an OK button or Yes, No and Cancel
 * buttons, and returns the choice as a RESULT_ constant. Both static showMessage variants build a
 * fresh dialog and block on show until a button or the window close disposes it. They then read
 * the result stored on that instance. The single-string variant splits its text at each asterisk
 * into separate lines before delegating to the array variant.
 */
package nrs.aldarex.dialog;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import app.aldarex.AldaRex;

/**
 * A simple message dialog.
 */
public class MessageDialog
	extends Dialog
	implements ActionListener, WindowListener {

	/**
	 * Starts as RESULT_YES. The OK button also sends the yes command, so an OK dialog returns
	 * RESULT_YES, while closing the window sets RESULT_CANCEL.
	 */
	private int result = RESULT_YES;
	
	public static final int TYPE_OK = 0;
	public static final int TYPE_YES_NO_CANCEL = 1;
			
	public static final int RESULT_YES = 0;
	public static final int RESULT_NO = 1;
	public static final int RESULT_CANCEL = 2;
		
	private static final String MESSAGE_DELIMITER = "*";

	private MessageDialog(Frame parentFrame, String title)
	{
		super(parentFrame, title, true);
		setFont(AldaRex.font);
	}
	/**
	 * Shows message with specified buttons.
	 * @param parentFrame Parent frame
	 * @param title Dialog title
	 * @param dialogType Kind of dialog: TYPE_OK or TYPE_YES_NO_CANCEL.
	 * @param messageLine Message line.
	 * @return Result: one of the RESULT_x values.
	 */
	public static int showMessage(
		Frame parentFrame,
		String title,
		int dialogType,
		String messageLine)
	{
		StringTokenizer st =
			new StringTokenizer(messageLine, MESSAGE_DELIMITER);
		int tokens = st.countTokens();
		String[] msgLines;
		// "Saved*Continue?" gives two lines, "Saved" and "Continue?". Empty text, or text made
		// only of asterisks, gives no tokens, so the text itself becomes the one line.
		if (tokens > 0)
		{
			int index = 0;
			msgLines = new String[tokens];
			while (st.hasMoreTokens())
			{
				msgLines[index++] = st.nextToken();
			}
		}
		else
		{
			msgLines = new String[1];
			msgLines[0] = messageLine;
		}
		return showMessage(parentFrame, title, dialogType, msgLines);			
	}
	
	/**
	 * Shows a dialog with multiple lines. Every line is shown
	 * in its own label.
	 */
	public static int showMessage(
		Frame parentFrame,
		String title,
		int dialogType,
		String[] messageLines)
	{
		MessageDialog infoDialog = new MessageDialog(parentFrame, title);
		ResourceBundle buttonLabels = AldaRex.getButtonsBundle();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		infoDialog.setLayout(gbl);
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		// With three buttons, each label spans three columns so it is as wide as the button row;
		// with OK alone, each label takes the whole row.
		if (dialogType == TYPE_YES_NO_CANCEL)
		{
			gbc.gridwidth = 3;
		}
		else
		{
			gbc.gridwidth = GridBagConstraints.REMAINDER;
		}

		for (int index = 0; index < messageLines.length; index++)
		{
			Label l = new Label(messageLines[index], Label.CENTER);
			// Each line gets its own row, and the buttons go in the row after the last line.
			gbc.gridy = index;
			gbl.setConstraints(l, gbc);
			infoDialog.add(l);
		}

		gbc.gridy = messageLines.length;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTH;

		switch (dialogType)
		{
			case TYPE_OK :
				break;

			case TYPE_YES_NO_CANCEL :
				Button yesButton =
					new Button(buttonLabels.getString("yes"));
				yesButton.setActionCommand("DIALOG_YES");
				yesButton.addActionListener(infoDialog);
				// Buttons take one column each and no vertical weight, so extra height goes to the
				// message rows; Cancel ends the row.
				gbc.gridwidth = 1;
				gbc.weighty = 0;
				gbl.setConstraints(yesButton, gbc);
				infoDialog.add(yesButton);

				Button noButton =
					new Button(buttonLabels.getString("no"));
				noButton.setActionCommand("DIALOG_NO");
				noButton.addActionListener(infoDialog);
				gbl.setConstraints(noButton, gbc);
				infoDialog.add(noButton);

				Button cancelButton =
					new Button(buttonLabels.getString("cancel"));
				cancelButton.setActionCommand("DIALOG_CANCEL");
				cancelButton.addActionListener(infoDialog);
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				gbl.setConstraints(cancelButton, gbc);
				infoDialog.add(cancelButton);
		}

		if (dialogType == TYPE_OK)
		{
			Button okButton = new Button(buttonLabels.getString("ok"));
			okButton.setActionCommand("DIALOG_YES");
			okButton.addActionListener(infoDialog);
			// The OK button reuses the constraints left by the labels, including whole-row width
			// and vertical weight.
			gbl.setConstraints(okButton, gbc);
			infoDialog.add(okButton);
		}
		infoDialog.addWindowListener(infoDialog);

		infoDialog.pack();
		AldaRex.centerOn(parentFrame, infoDialog);
		// show blocks until the modal dialog is closed, so the result read after it is the one set
		// by the button or window handler.
		infoDialog.show();
		infoDialog.dispose();
		return infoDialog.getResult();
	}

	public void actionPerformed(ActionEvent e)
	{
		String ac = e.getActionCommand();
		// Each button disposes the dialog and records its result; other commands are ignored.
		if (ac.equals("DIALOG_YES"))
		{
			dispose();
			result = RESULT_YES;			
		}
		else if (ac.equals("DIALOG_NO"))
		{
			dispose();
			result = RESULT_NO;			
		}
		else if (ac.equals("DIALOG_CANCEL"))
		{
			dispose();
			result = RESULT_CANCEL;			
		}
	}
	public int getResult()
	{
		return result;
	}
// WindowListner
	public void windowClosing(WindowEvent e)
	{
		// Closing the window counts as Cancel for either dialog type.
		result = RESULT_CANCEL;
		dispose();
	}
	public void windowActivated(WindowEvent e)
	{
	}
	public void windowClosed(WindowEvent e)
	{
	}
	public void windowDeactivated(WindowEvent e)
	{
	}
	public void windowDeiconified(WindowEvent e)
	{
	}
	public void windowIconified(WindowEvent e)
	{
	}
	public void windowOpened(WindowEvent e)
	{
	}
}
