/*
 * A modal dialog for viewing, creating, editing and deleting the counters held by the DataModel
 * instance. The constructor fills a Choice with a blank entry followed by every counter name, then
 * lays out a value field, an increment field and four buttons. Picking a name copies that
 * counter's value and increment into the fields. Each button is dispatched by its action command
 * in actionPerformed, which writes changes to the DataModel and keeps the Choice's entries in step
 * with it. Closing the window or pressing OK hides and disposes the dialog.
 */
package nrs.aldarex.dialog;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import app.aldarex.Counter;
import app.aldarex.DataModel;
import app.aldarex.AldaRex;

public class CounterDialog extends Dialog implements ItemListener, JCActionListener, WindowListener {
	
	private AldaRex cards;
	/**
	 * Store obtained from DataModel.getInstance(); every add, update, delete and lookup in this
	 * dialog goes through it.
	 */
	private DataModel counters = DataModel.getInstance();
	
	private Choice counterChoice;
	private TextField valueField, incrementField;
		
    public CounterDialog(AldaRex parent) {
    	super(parent, true);
    	cards = parent;
    	
        ResourceBundle labels = AldaRex.getLabelsBundle();         
    	
		setTitle(labels.getString("counters"));	
    	setFont(AldaRex.font);
    		    	
    	GridBagLayout gbl = new GridBagLayout();
    	GridBagConstraints gbc = new GridBagConstraints();
    	setLayout(gbl);
    	
    	gbc.insets = new Insets(2, 2, 2, 2);		
    	gbc.anchor = GridBagConstraints.WEST;
    			 
		addLabel(labels.getString("counters"), gbc, gbl);
		
		counterChoice = new Choice();
		// The blank first entry means no counter is selected; the delete, update and selection
		// handlers all treat an empty selected name that way.
		counterChoice.add("");
		
		Hashtable countersTable = counters.getCounters();
		// Hashtable enumeration order is unspecified, so the names after the blank entry appear in
		// no guaranteed order.
		Enumeration enumeration = countersTable.elements();
		while (enumeration.hasMoreElements()) {
			Counter counter = (Counter) enumeration.nextElement();
			counterChoice.add(counter.getName());
		}
	       	
    	counterChoice.addItemListener(this);
		addComponent(counterChoice, gbc, gbl);
		
		addLabel(labels.getString("value"), gbc, gbl);
		valueField = new TextField(20);
		addComponent(valueField, gbc, gbl);
		
		addLabel(labels.getString("increment"), gbc, gbl);
		incrementField = new TextField(20);
		addComponent(incrementField, gbc, gbl);
		
		Panel buttonPanel;
		// Compact layout stacks the four buttons as two rows of two; otherwise they sit in one row
		// of four.
		if (parent.getSettings().isCompactLayout()) {
			buttonPanel = new Panel(new GridLayout(2, 2, 2, 2));
		}
		else {
			buttonPanel = new Panel(new GridLayout(1, 4, 2, 2));					
		}

		ResourceBundle buttons = AldaRex.getButtonsBundle();        
		 		
		JCButton addButton = new JCButton(buttons.getString("new"),
			parent.loadImageByName("/pics/add.gif"), 1);
		addButton.setActionCommand("new");
		addButton.addActionListener(this);
		buttonPanel.add(addButton);
		 
		JCButton deleteButton = new JCButton(buttons.getString("delete"),
			parent.loadImageByName("/pics/remove.gif"), 1);
		deleteButton.setActionCommand("delete");
		deleteButton.addActionListener(this);
		buttonPanel.add(deleteButton);
		
		JCButton updateButton = new JCButton(buttons.getString("update"),
			parent.loadImageByName("/pics/save.gif"), 1);
		updateButton.setActionCommand("update");
		updateButton.addActionListener(this);
		buttonPanel.add(updateButton);
		         		 
		JCButton okButton = new JCButton(buttons.getString("ok"),
			parent.loadImageByName("/pics/ok.gif"), 1);
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);		 
		buttonPanel.add(okButton);
		
		// The button panel ends its own row and stretches across the full dialog width below the
		// label and field rows.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbl.setConstraints(buttonPanel, gbc);
		add(buttonPanel);
		        		
		addWindowListener(this);
    }

	
	/**
	 * The shared constraints object is reset here because addComponent leaves it at full-row,
	 * stretching values; the label takes one unstretched cell so the next addComponent call fills
	 * the rest of its row.
	 */
	private void addLabel(String labelText, GridBagConstraints gbc, GridBagLayout gbl) {
		Label l = new Label(labelText);
		gbc.gridwidth = 1;
		 gbc.weightx = 0.0;
		 gbc.fill = GridBagConstraints.NONE;
		 gbl.setConstraints(l, gbc);
		 this.add(l);
	}
	 
	 
	/**
	 * Ends the current row, so each addLabel followed by addComponent produces one label-and-field
	 * row.
	 */
	private void addComponent(Component c, GridBagConstraints gbc, GridBagLayout gbl) {
		 gbc.gridwidth = GridBagConstraints.REMAINDER;
		 gbc.weightx = 1.0;
		 gbc.fill = GridBagConstraints.HORIZONTAL;
		 gbl.setConstraints(c, gbc);
		 this.add(c);
	}
	
	
	public void actionPerformed(JCActionEvent e) {
		String ac = e.getActionCommand();
		
		if (ac.equals("new")) {
			String counterName = InputDialog.askInput(cards, cards.getMessage("new.counter"), 
									cards.getMessage("new.counter.name"));
			// A null or empty name adds nothing. A new counter starts at value 0 with increment 1,
			// and the fields are set to match.
			if (counterName != null && counterName.length() > 0) {
				Counter c = new Counter(counterName, 0, 1);
				counters.addCounter(c);
				
				counterChoice.add(counterName);
				// Choice.select does not raise an ItemEvent, so itemStateChanged does not run and
				// the fields are filled by hand below.
				counterChoice.select(counterName);
				
				valueField.setText("0");
				incrementField.setText("1");				
			}
		} else if (ac.equals("delete")) {
			int result = MessageDialog.showMessage(cards, cards.getMessage("confirm.delete"), MessageDialog.TYPE_YES_NO_CANCEL, 
				cards.getMessage("are.you.sure"));
			// Only a Yes goes on to delete; any other answer leaves the counter alone.
			if (result != MessageDialog.RESULT_YES) {
				return;
			}
								
			// Confirmation is asked first; with the blank entry selected, a Yes answer still
			// changes nothing.
			String csel = counterChoice.getSelectedItem();
			if (csel != null && csel.length() > 0) {
				// null when deleted, otherwise the name of what still uses the counter
				String fName = counters.deleteCounter(csel);
				if (fName == null) {
					counterChoice.remove(csel);
					// Goes back to the blank entry; since no ItemEvent fires, the fields are reset
					// to the defaults explicitly.
					counterChoice.select(0);
					
					valueField.setText("0");
					incrementField.setText("1");
				} else {
					// The returned name is substituted as argument {0} of the localized pattern.
					MessageFormat msgFormat = new MessageFormat(cards.getMessage("counter.in.use"));

					MessageDialog.showMessage(cards, cards.getMessage("cannot.delete"), 
						MessageDialog.TYPE_OK, msgFormat.format(new Object[] { fName }));
				}
			} 
				
		} else if (ac.equals("update")) {
			updateCounter();
		} else if (ac.equals("ok")) {
			windowClosing(null);
		}
	}
	
	
	/**
	 * Returns true only after a counter is saved. It returns false, saving nothing, when no
	 * counter is selected or when a check fails. The checks run in order: empty value, empty
	 * increment, non-numeric input, zero increment. For example, value "3.5" with increment "-1"
	 * saves Counter(name, 3.5, -1.0); value "abc" shows the numeric error and leaves the focus
	 * where it was.
	 */
	private boolean updateCounter() {
		String csel = counterChoice.getSelectedItem();
		
		if (csel != null && csel.length() > 0) {
			String val = valueField.getText();
			String incr = incrementField.getText();
								
			if (val.length() == 0) {
				MessageDialog.showMessage(cards, cards.getMessage("error"), 
					MessageDialog.TYPE_OK, cards.getMessage("null.value"));

				valueField.requestFocus();
				return false;
			}
					
			if (incr.length() == 0) {
				MessageDialog.showMessage(cards, cards.getMessage("error"), 
					MessageDialog.TYPE_OK, cards.getMessage("null.increment"));

				incrementField.requestFocus();
				return false;
			}
			
			double value;
			double increment;
			try {
 				value = Double.valueOf(val).doubleValue();
 				increment = Double.valueOf(incr).doubleValue();
 			}
 			catch (NumberFormatException nfex) {
				MessageDialog.showMessage(cards, cards.getMessage("error"), 
					MessageDialog.TYPE_OK, cards.getMessage("val.incr.num"));
				return false;
			}
		
			// -0.0 also equals 0 here, so it is rejected too.
			if (increment == 0) {
				MessageDialog.showMessage(cards, cards.getMessage("error"), 
					MessageDialog.TYPE_OK, cards.getMessage("zero.increment"));

				incrementField.requestFocus();
				return false;
			}
		
			// The selected name with the parsed numbers forms a fresh Counter that updateCounter
			// receives in place of the stored one.
			Counter c = new Counter(csel, value, increment);
			counters.updateCounter(c);

            ResourceBundle labels = AldaRex.getLabelsBundle();            
			
			MessageDialog.showMessage(cards, labels.getString("ok"), MessageDialog.TYPE_OK, 
				cards.getMessage("counter.updated"));
				
			return true;
		}
		
		return false;
	}
	
	
	public void itemStateChanged(ItemEvent e) {
		String counterName = counterChoice.getSelectedItem();

		// The blank entry resets the fields to 0 and 1. A name with no stored counter leaves them
		// unchanged. Double.toString shows whole numbers with a fraction, for example "0.0".
		if (counterName.length() > 0) {
			Counter counter = counters.getCounter(counterName);
			if (counter != null) {
				valueField.setText(Double.toString(counter.getValue()));
				incrementField.setText(Double.toString(counter.getIncrement()));
			}
		}
		else {
			valueField.setText("0");
			incrementField.setText("1");
		}
	}


	/**
	 * WindowListener requires all seven handlers; every one except windowClosing is empty.
	 */
	public void windowOpened(WindowEvent e) {}
		
	/**
	 * The OK button also calls this, passing null, which works because the event is never read.
	 */
	public void windowClosing(WindowEvent e) {
		hide();
		dispose();
	}

	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}	
	public void windowClosed(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
}
