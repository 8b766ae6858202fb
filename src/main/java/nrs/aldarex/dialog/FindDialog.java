/*
 * Collects a search text, a field to search in, a match-case flag and a find-in-results flag in a
 * modal dialog, then passes them to the main window's search method. The field list starts with
 * the localized "all" entry, followed by each field name of the data model. Enter and Escape in
 * the text field are turned into the same action commands as the Search and Cancel buttons, so
 * every path goes through actionPerformed.
 */
package nrs.aldarex.dialog;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import app.aldarex.DataModel;
import app.aldarex.AldaRex;

/**
 * Find dialog.
 */
public class FindDialog extends Dialog implements ActionListener,
	KeyListener, WindowListener {

	/** Reference to main application */	
	private AldaRex cards = null;
	
	/** Text to search for **/
	private TextField searchField = null;
	
	/** Field to search in **/
	private Choice fieldChoice = null;
	
	/** Match case flag **/
	private Checkbox matchCaseBox = null;
	
	/** Find in results flag, -- Cards in current results are searched only. **/
	private Checkbox findInResultsBox = null;
	
	/**
	 * The five-by-two grid is filled left to right: four label and control pairs, then the Search
	 * and Cancel buttons. searchText and field preselect the inputs when not null; the
	 * find-in-results box always starts unchecked.
	 */
	public FindDialog(
		AldaRex aldarex,
		String searchText,
		String field,
		boolean matchCase)
	{
		super(aldarex, true);
		this.cards = aldarex;
		ResourceBundle labels = AldaRex.getLabelsBundle();
		ResourceBundle buttonNames = AldaRex.getButtonsBundle();
		ResourceBundle menuNames = AldaRex.getMenuBundle();
		setFont(AldaRex.font);
		setTitle(labels.getString("find"));
		setLayout(new GridLayout(5, 2, 2, 2));
		add(new Label(labels.getString("find") + ":"));
		searchField = new TextField(12);
		if (searchText != null)
		{
			searchField.setText(searchText);			
		}
		searchField.addKeyListener(this);
		add(searchField);

		add(new Label(labels.getString("field")));
		fieldChoice = new Choice();
		fieldChoice.add(menuNames.getString("all"));
		Vector fieldNames = DataModel.getInstance().getFieldNames();
		for (Enumeration enm = fieldNames.elements(); enm.hasMoreElements();)
		{
			fieldChoice.add((String) enm.nextElement());
		}
		if (field != null)
		{
			fieldChoice.select(field);
		}

		add(fieldChoice);

		add(new Label(labels.getString("match.case")));
		matchCaseBox = new Checkbox();
		matchCaseBox.setState(matchCase);
		add(matchCaseBox);
		
		add(new Label(labels.getString("find.in.results")));
		findInResultsBox = new Checkbox();
		add(findInResultsBox);

		Button search = new Button(buttonNames.getString("search"));
		search.setActionCommand("search");
		search.addActionListener(this);
		add(search);

		Button cancel = new Button(buttonNames.getString("cancel"));
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		add(cancel);

		addWindowListener(this);

	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		// An empty search text returns at once, leaving the dialog open without searching.
		if (actionEvent.getActionCommand().equals("search"))
		{
			String text = searchField.getText();
			if (text.length() == 0)
			{
				return;
			}
			// When search reports no match, the user is asked whether to search again. YES keeps
			// the dialog open for a new attempt, while No or Cancel fall through and close it; a
			// successful search and the cancel command also reach the closing lines.
			if (!cards.search(
					text,
					fieldChoice.getSelectedItem(),
					matchCaseBox.getState(),
					findInResultsBox.getState()))
			{
				if (MessageDialog.showMessage(
						cards,
						cards.getMessage("no.cards.found"),
						MessageDialog.TYPE_YES_NO_CANCEL,
						cards.getMessage("repeat.search"))
					== MessageDialog.RESULT_YES)
				{
					return;
				}

			}

		}
		setVisible(false);
		dispose();
	}
	
	//	WindowListener methods
	public void windowClosing(WindowEvent e)
	{
		// Closing the window disposes it without searching.
		dispose();
	}
	public void windowClosed(WindowEvent e)
	{
	}
	public void windowActivated(WindowEvent e)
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
	/**
	 * 	KeyListener method, we ignore key-pressed event.
	 */
	public void keyPressed(KeyEvent e)
	{
	}
	/**
	 * Simulate a 'Search' press, if Enter was pressed and 'Cancel' for
	 * Escape.
	 */
	public void keyReleased(KeyEvent e)
	{
		// Key events come only from the search field, the one component this listener is added to.
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			this.actionPerformed(new ActionEvent(this, 0, "search"));
		}
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			this.actionPerformed(new ActionEvent(this, 0, "cancel"));
		}
	}
	/**
	 * 	KeyListener method, we ignore this event.
	 */
	public void keyTyped(KeyEvent e)
	{
	}
}
