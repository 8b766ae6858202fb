/*
 * Shows one card in a modal dialog owned by the main AldaRex window, either read-only or for
 * editing. A CardEditor sits inside a scroll pane, with a toolbar of buttons above it. Every
 * toolbar button and the editor report to actionPerformed, because setCard is given this dialog as
 * its listener; actionPerformed dispatches on the action command string. In editing mode, OK runs
 * any calculations, then commitFields reads each field component, checks and converts it by field
 * type, and replaces or adds the card through the main window. View mode instead offers Edit,
 * which closes this dialog and hands over to the main window's editCard, and arrows that step the
 * main selection.
 */
package nrs.aldarex.dialog;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import app.aldarex.Card;
import app.aldarex.CardEditor;
import app.aldarex.DataModel;
import app.aldarex.FieldDef;
import app.aldarex.AldaRex;
import app.aldarex.ModelException;

public class EditCardDialog
	extends Dialog
	implements ActionListener, JCActionListener, WindowListener {
	private AldaRex cards;
	/**
	 * Index of the card this dialog opened with. commitFields replaces the card at this index when
	 * the index is zero or more and copy is false; otherwise it adds a new card. The arrow buttons
	 * move the main selection but leave this value unchanged; they exist only in view mode, where
	 * nothing is committed.
	 */
	private int cardIndex;
	private boolean editing = false;
	/**
	 * When true, commitFields adds a new card even if cardIndex names an existing one.
	 */
	private boolean copy = false;
	private CardEditor editor = null;
	

	/**
	 * card may be null for a new card; that null sets the CardEditor's newCard flag and is passed
	 * on to setCard as is. editing picks the toolbar: OK, plus Update when the model has a
	 * calculated field, or Edit plus the previous and next arrows when viewing. Cancel appears in
	 * both.
	 */
	public EditCardDialog(
		AldaRex aldarex,
		Card card,
		boolean copy,
		boolean editing,
		int cardSelection) {
		super(aldarex, true);
		ResourceBundle buttons = AldaRex.getButtonsBundle();
		ResourceBundle labels = AldaRex.getLabelsBundle();
		setTitle(labels.getString("edit.card"));
		cards = aldarex;
		this.copy = copy;
		this.editing = editing;
		this.cardIndex = cardSelection;

		setLayout(new BorderLayout());
		boolean newCard = (card == null);
		editor = new CardEditor(aldarex, newCard);
		editor.setCard(card, editing, aldarex.isWordWrap(), this);
		ScrollPane scrollPane = new ScrollPane();
		scrollPane.add(editor);
		add(scrollPane, "Center");

		Panel toolbar = new Panel(new FlowLayout(FlowLayout.LEFT, 1, 0));
		add(toolbar, "North");

		if (editing) {
			JCButton ok =
				new JCButton(
					buttons.getString("ok"),
					aldarex.loadImageByName("/pics/ok.gif"),
					1);
			ok.setActionCommand("OK");
			ok.addActionListener(this);
			toolbar.add(ok);
			// If this data model has at least one special (calculated) field,
			// then create an "Update calculations" button
			if (DataModel.getInstance().hasSpecialField()) {
				JCButton update =
					new JCButton(
						buttons.getString("update"),
						aldarex.loadImageByName("/pics/calculation.gif"),
						1);
				update.setActionCommand("update");
				update.addActionListener(this);
				toolbar.add(update);
			}
		} else {
			JCButton edit =
				new JCButton(
					buttons.getString("edit"),
					aldarex.loadImageByName("/pics/edit.gif"),
					1);
			edit.setActionCommand("edit");
			edit.addActionListener(this);
			toolbar.add(edit);
		}
		JCButton cancel =
			new JCButton(
				buttons.getString("cancel"),
				aldarex.loadImageByName("/pics/cancel.gif"),
				1);
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		toolbar.add(cancel);
		// show left-right arrows
		if (!editing) {
			JCButton previous =
				new JCButton(
					null,
					aldarex.loadImageByName("/pics/previous.gif"),
					0);
			previous.setActionCommand("previous");
			previous.addActionListener(this);
			toolbar.add(previous);

			JCButton next =
				new JCButton(
					null,
					aldarex.loadImageByName("/pics/next.gif"),
					0);
			next.setActionCommand("next");
			next.addActionListener(this);
			toolbar.add(next);
		}

		addWindowListener(this);
	}
	/**
	 * Override JCActionListener. Just convert a JCActionEvent to the AWT one.
	 */
	public void actionPerformed(JCActionEvent e) {
		this.actionPerformed(new ActionEvent(e.getSource(), e.getID(), e.getActionCommand()));
	}
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		
		// Commands made of "..." and a field name come from the editor and refresh that field's
		// category Choice; for "...Type", substring(3) gives "Type". The main window's
		// showCategories runs first, then the Choice is rebuilt from the model's current category
		// items.
		if (cmd.startsWith("...")) {
			cards.showCategories();
			String field = cmd.substring(3);
			Choice ch = (Choice) editor.getFieldComponents().get(field);
			// The Choice is hidden while it is emptied and refilled, and shown again at the end.
			ch.setVisible(false);
			int count = ch.getItemCount();
			// Items are removed from the last index down, so each removal leaves the remaining
			// indices valid; with 3 items it removes indices 2, 1, 0.
			for (int index = count; index > 0; index--) { 
				ch.remove(index-1);
			}
			// A blank entry always goes first, at index 0; a null item vector leaves only this
			// entry.
			ch.add("");
			
			FieldDef fd = DataModel.getInstance().getFieldByName(field);
			Vector catVec = DataModel.getInstance().getCategoryItems(fd.getCategory());
			if (catVec != null) {
				Enumeration enm = catVec.elements();
				while (enm.hasMoreElements()) {
					ch.add((String)enm.nextElement());
				}	
			}	
			ch.setVisible(true);
			return;
		}
		
		// If the calculations throw, the user sees the error and a prompt to continue. Any answer
		// other than YES, including closing that prompt, returns with the dialog still open and
		// nothing saved.
		if (cmd.equals("OK")) {
			// If this data model has at least one special (calculated) field,
			// then calculate values.
			if (DataModel.getInstance().hasSpecialField()) {
				try {
					editor.calculate();
				} catch (ModelException ifex) {
					String[] msgLines = new String[2];
					msgLines[0] = ifex.getMessage();
					msgLines[1] = cards.getMessage("continue.save");
					if (MessageDialog.showMessage(cards, cards.getMessage("calc.error"),
							MessageDialog.TYPE_YES_NO_CANCEL, msgLines)
						!= MessageDialog.RESULT_YES) {
						return;
					}
				}
			}
			// save the card
			// A failed commit has already shown its message and focused the field, so the dialog
			// stays open for correction.
			if (commitFields()) {
				setVisible(false);
				dispose();
			} else {
				return;
			}

		} else if (cmd.equals("edit")) {
			// The view dialog is disposed before the main window's editCard runs.
			setVisible(false);
			dispose();
			cards.editCard(false, true, false);
		} else if (cmd.equals("next")) {
			// moveSelection returns the newly selected index. Its card is loaded into the same
			// editor without rebuilding the toolbar, which the previous branch does with -1 as
			// well.
			int cardSelection = cards.moveSelection(1);
			Card card = cards.getCards().getCard(cardSelection);
			editor.setCard(card, editing, cards.isWordWrap(), this);
		} else if (cmd.equals("previous")) {
			int cardSelection = cards.moveSelection(-1);
			Card card = cards.getCards().getCard(cardSelection);
			editor.setCard(card, editing, cards.isWordWrap(), this);
		} else if (cmd.equals("update")) {
			// Update recalculates in place; an error is only reported, and the dialog stays open
			// with its values as they are.
			try {
				editor.calculate();
			} catch (ModelException ifex) {
				MessageDialog.showMessage(cards, cards.getMessage("error"),
						MessageDialog.TYPE_OK, ifex.getMessage());
			}
		} else if (cmd.equals("cancel")) {
			// Only an editing dialog undoes edits through cancelEdit before closing; a view dialog
			// just closes.
			if (editing)
				editor.cancelEdit();

			setVisible(false);
			dispose();
		}
	}

	/**
	 * Reads the values directly from the UI components and stores the card.
	 */
	private boolean commitFields() {
		// Returns true once the card is stored. It returns false on the first invalid field, after
		// showing a message and focusing that field; in that case no card is added or replaced.
		// Fields are visited in Hashtable key order, which is unspecified, so when several fields
		// are invalid, that order decides which one is reported.
		Hashtable entries = editor.getFieldComponents();
		Hashtable values = new Hashtable(entries.size());
		TextComponent tc;
		DataModel def = DataModel.getInstance();
		String dateFormat = def.getDateFormat();
		int fieldType;
		Enumeration enm = entries.keys();
		while (enm.hasMoreElements()) {
			String fieldName = (String) enm.nextElement();
			
			Component comp = (Component) entries.get(fieldName);
			FieldDef fd = DataModel.getInstance().getFieldByName(fieldName);
			fieldType = fd.getType();
			// Check if mandatory field is not empty
			if (fieldType != FieldDef.TYPE_BOOLEAN && fieldType != FieldDef.TYPE_COUNTER && fieldType != FieldDef.TYPE_CALCULATED) {
				if (fieldType != FieldDef.TYPE_CATEGORY) {
					tc = (TextComponent) comp;
					// Empty text, or date text still equal to the date format pattern, stores no
					// value for the field. So blank optional number and date fields never reach
					// their parsers.
					if (fd.isMandatory() && tc.getText().length() == 0) {
						MessageFormat msgFormat =
							new MessageFormat(
								cards.getMessage("mandatory.field.msg"));
						String[] args = { fd.getName()};
						MessageDialog.showMessage(
							cards,
							cards.getMessage("mandatory.field"),
							MessageDialog.TYPE_OK,
							msgFormat.format(args));
						comp.requestFocus();
						return false;
					} else if (tc.getText().length() == 0 
						|| (fieldType == FieldDef.TYPE_DATE && tc.getText().equals(dateFormat))) {
						// Skip empty fields.
						continue;
					}
				} else {
					Choice ch = (Choice) comp;
					// For a category, selected index 0 counts as no selection. A non-mandatory
					// category stores whatever item is selected, blank included.
					if (fd.isMandatory() && ch.getSelectedIndex() == 0) {
						MessageFormat msgFormat =
							new MessageFormat(
								cards.getMessage("mandatory.field.msg"));
						String[] args = { fd.getName()};
						MessageDialog.showMessage(
							cards,
							cards.getMessage("mandatory.field"),
							MessageDialog.TYPE_OK,
							msgFormat.format(args));
						comp.requestFocus();
						return false;
					}
				}
			}
			
			// Each type converts its component's value into the stored object. A conversion
			// failure shows the offending text, focuses the field and returns false: for example,
			// "12a" in an integer field fails Integer.valueOf, while "12" is stored as Integer 12.
			switch (fieldType) {
				case FieldDef.TYPE_STRING :
				case FieldDef.TYPE_MEMO :
					tc = (TextComponent) comp;
					values.put(fd.getName(), tc.getText());
					break;
					
				case FieldDef.TYPE_INTEGER :
					tc = (TextComponent) comp;
					try {
						values.put(fd.getName(), Integer.valueOf(tc.getText()));
					} catch (NumberFormatException nfex) {
						MessageFormat msgFormat =
							new MessageFormat(
								cards.getMessage("incorrect.value.int"));
						String[] args = { tc.getText()};
						MessageDialog.showMessage(
							cards,
							cards.getMessage("incorrect.value"),
							MessageDialog.TYPE_OK,
							msgFormat.format(args));
						tc.requestFocus();
						return false;
					}
					break;
					
				case FieldDef.TYPE_DOUBLE :
					tc = (TextComponent) comp;
					try {
						values.put(fd.getName(),
							Double.valueOf(tc.getText()));
					} catch (NumberFormatException nfex) {
						MessageFormat msgFormat =
							new MessageFormat(
								cards.getMessage("incorrect.value.double"));
						String[] args = { tc.getText()};
						MessageDialog.showMessage(
							cards,
							cards.getMessage("incorrect.value"),
							MessageDialog.TYPE_OK,
							msgFormat.format(args));
						tc.requestFocus();
						return false;
					}
					break;
					
				case FieldDef.TYPE_DATE :
					tc = (TextComponent) comp;
					try {
						// The date message gets both the typed text and the model's date format
						// pattern as its two arguments.
						values.put(fd.getName(), def.parseDate(tc.getText()));
					} catch (ParseException pex) {
						MessageFormat msgFormat =
							new MessageFormat(
								cards.getMessage("incorrect.value.date"));
						Object[] args = { tc.getText(), dateFormat};
						MessageDialog.showMessage(
							cards,
							cards.getMessage("incorrect.value"),
							MessageDialog.TYPE_OK,
							msgFormat.format(args));
						tc.requestFocus();
						return false;
					}
					break;
				case FieldDef.TYPE_BOOLEAN :
					Checkbox cb = (Checkbox) comp;
					values.put(fd.getName(), new Boolean(cb.getState()));
					break;
				case FieldDef.TYPE_CATEGORY :
					Choice ch = (Choice) comp;
					values.put(fd.getName(), ch.getSelectedItem());
					break;
					
				case FieldDef.TYPE_COUNTER :
				case FieldDef.TYPE_CALCULATED :
					Label l = (Label) comp;
					// An empty counter or calculated label stores nothing for that field. The text
					// "ERROR" is stored as -99999, and any other text is parsed as a Double, so
					// "3.5" becomes 3.5.
					if (l.getText().length() > 0) {
						if (l.getText().equals("ERROR")) {
							values.put(fd.getName(), new Double(-99999));
						} else {
							values.put(
								fd.getName(),
								new Double(l.getText()));
						}
					}
					break;
				// An unknown type is only logged to standard error and aborts the commit without a
				// dialog.
				default :
					System.err.println(
						"Unknown field type:" + fd.getType());
					return false;
			}
		}
		// Replacing needs both copy false and an existing index: copy false with cardIndex 3
		// replaces card 3, while copy true or cardIndex -1 adds the values as a new card.
		if (!copy && cardIndex >= 0) {
			cards.replaceCard(cardIndex, new Card(values));
		} else {
			cards.addCard(new Card(values));
		}
		return true;
	}

	/**
	 * Uses the size of the main window if the settings ask for it,
	 * otherwise 500x400.
	 */
	@Override
	public Dimension getPreferredSize() {
		if (cards.getSettings().isFullSizeDialogs()) {
			return cards.getSize();
		} else {
			return new Dimension(500, 400);
		}
	}

	// WindowListener
	public void windowClosing(WindowEvent e) {
		// Closing the window hides and disposes like Cancel, but without calling cancelEdit.
		setVisible(false);
		dispose();
	}
	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
		// Focus moves to the editor's first field once the dialog is first shown.
		editor.focusFirstField();
	}
}
