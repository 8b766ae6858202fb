package app.aldarex;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import nrs.csv.PostfixCalculator;

/**
 * The CardEditor shows one card as a column of fields, one row per field of
 * the data model in the model's field order, with the field name beside each
 * when the model asks for labels. It is used both to view a card (nothing can
 * be changed) and to edit a new, copied or existing card.
 * <p>
 * The editor only fills in the components; the owning dialog reads the values
 * back through {@link #getFieldComponents} and stores the card itself.
 *
 * @see nrs.aldarex.dialog.EditCardDialog
 */
public class CardEditor extends Panel
{
	/** Text shown in a calculated field whose calculation failed. */
	private static final String ERROR_TEXT = "ERROR";

	// true when the editor was created for a card that does not exist yet
	private boolean newCard = false;

	// field name -> input component of that field
	private Hashtable fieldComponents = new Hashtable();

	// counter name -> the Counter as it was before this editor moved it on
	private Hashtable originalCounters = new Hashtable();

	private GridBagLayout gbl = new GridBagLayout();
	private GridBagConstraints gbc = new GridBagConstraints();

	/**
	 * Create an empty editor; {@link #setCard} fills it.
	 *
	 * @param aldarex the master app reference
	 * @param newCard true if the editor is for a card that does not exist yet,
	 * in which case counter fields take the next value of their counter
	 */
	public CardEditor(AldaRex aldarex, boolean newCard)
	{
		super();
		this.newCard = newCard;

		setLayout(gbl);
		setFont(AldaRex.font);
	}

	/**
	 * Show a card, replacing whatever the editor showed before.
	 *
	 * @param card the card to show, or null for a new card, which starts from
	 * the fields' default values
	 * @param editing false to show the card read-only
	 * @param wordWrap true to wrap words in memo fields
	 * @param listener receives the "..." plus field name command of the
	 * category buttons shown while editing
	 */
	public void setCard(Card card, boolean editing, boolean wordWrap, ActionListener listener)
	{
		removeAll();
		fieldComponents.clear();

		DataModel model = DataModel.getInstance();
		boolean showLabels = model.isShowLabels();
		boolean hasMemo = false;

		gbc.insets = new Insets(1, 2, 1, 2);

		Enumeration enm = model.getFieldDefs().elements();
		while (enm.hasMoreElements()) {
			FieldDef fd = (FieldDef) enm.nextElement();
			String name = fd.getName();
			int type = fd.getType();
			Component comp;
			Button catButton = null;

			switch (type) {
				case FieldDef.TYPE_STRING :
				case FieldDef.TYPE_INTEGER :
				case FieldDef.TYPE_DOUBLE :
				case FieldDef.TYPE_DATE :
				{
					TextField tf = new TextField(getText(card, fd), 20);
					tf.setEditable(editing);
					comp = tf;
					break;
				}
				case FieldDef.TYPE_MEMO :
				{
					// Word wrapping in an AWT TextArea comes with having no horizontal
					// scrollbar.
					int scrollbars = wordWrap
						? TextArea.SCROLLBARS_VERTICAL_ONLY
						: TextArea.SCROLLBARS_BOTH;
					int rows = fd.getMemoLines() > 0 ? fd.getMemoLines() : 1;
					TextArea ta = new TextArea(getText(card, fd), rows, 30, scrollbars);
					ta.setEditable(editing);
					comp = ta;
					hasMemo = true;
					break;
				}
				case FieldDef.TYPE_BOOLEAN :
				{
					Checkbox cb = new Checkbox("", getBoolean(card, fd));
					cb.setEnabled(editing);
					comp = cb;
					break;
				}
				case FieldDef.TYPE_CATEGORY :
				{
					Choice ch = createChoice(card, fd);
					ch.setEnabled(editing);
					comp = ch;
					if (editing) {
						catButton = new Button("...");
						catButton.setFont(AldaRex.font);
						catButton.setActionCommand("..." + name);
						if (listener != null) {
							catButton.addActionListener(listener);
						}
					}
					break;
				}
				case FieldDef.TYPE_COUNTER :
					comp = new Label(getCounterText(card, fd));
					break;
				case FieldDef.TYPE_CALCULATED :
					comp = new Label(getNumberText(card, fd));
					break;
				default :
					AldaRex.log("Unknown field type:" + type, 1);
					continue;
			}
			comp.setFont(AldaRex.font);

			if (showLabels) {
				Label l = new Label(name);
				l.setFont(AldaRex.font);
				addLabel(l, type == FieldDef.TYPE_MEMO);
			}
			addComponent(comp, catButton, type == FieldDef.TYPE_MEMO);
			fieldComponents.put(name, comp);
		}

		// Without a memo field to take the spare height, an empty filler keeps the
		// rows at the top instead of centred.
		if (!hasMemo) {
			Panel filler = new Panel();
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.NONE;
			gbl.setConstraints(filler, gbc);
			add(filler);
		}

		relayout();
	}

	/**
	 * Field name to the field's input component: a TextField, TextArea,
	 * Checkbox, Choice or (for counter and calculated fields) Label.
	 */
	public Hashtable getFieldComponents()
	{
		return fieldComponents;
	}

	/**
	 * Work out every calculated field, in field order, and show the results. A
	 * word of a calculation that names a field stands for that field's current
	 * number in the editor.
	 *
	 * @throws ModelException for the first calculation that fails; its field
	 * shows ERROR and the later calculated fields are left as they were
	 */
	public void calculate() throws ModelException
	{
		PostfixCalculator calc = DataModel.getCalculator();

		Enumeration enm = DataModel.getInstance().getFieldDefs().elements();
		while (enm.hasMoreElements()) {
			FieldDef fd = (FieldDef) enm.nextElement();
			if (fd.getType() != FieldDef.TYPE_CALCULATED) {
				continue;
			}
			Object comp = fieldComponents.get(fd.getName());
			if (!(comp instanceof Label)) {
				continue;
			}
			Label result = (Label) comp;

			String expression = fd.getValue() == null ? "" : fd.getValue();
			String reason = null;
			Double value = null;
			try {
				calc.clear();
				calc.parseCalculation(substituteFields(expression));
				value = calc.peekValue();
				if (value == null) {
					reason = "no result from \"" + expression + "\"";
				}
			} catch (RuntimeException ex) {
				// IllegalArgumentException, IllegalStateException, EmptyStackException
				// and the like all mean the calculation cannot be done.
				reason = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			} finally {
				calc.clear();
			}

			if (reason != null) {
				result.setText(ERROR_TEXT);
				relayout();
				throw new ModelException(fd.getName() + ": " + reason);
			}
			result.setText(value.toString());
		}
		relayout();
	}

	/**
	 * Put back the counters this editor moved on for a new card.
	 */
	public void cancelEdit()
	{
		DataModel model = DataModel.getInstance();
		Enumeration enm = originalCounters.elements();
		while (enm.hasMoreElements()) {
			model.updateCounter((Counter) enm.nextElement());
		}
		originalCounters.clear();
	}

	/**
	 * Give the focus to the first field.
	 */
	public void focusFirstField()
	{
		DataModel model = DataModel.getInstance();
		if (model.getFieldCount() > 0) {
			((Component) fieldComponents.get(model.getField(0).getName())).requestFocus();
		}
	}

	/**
	 * Text for a text field: the card's display value, or for a new card the
	 * field's default, today's date or the date format as a hint.
	 */
	private String getText(Card card, FieldDef fd)
	{
		if (card != null) {
			String text = card.getDisplayValue(fd.getName(), true);
			return text == null ? "" : text;
		}

		String def = fd.getValue();
		if (def != null && def.length() > 0) {
			return def;
		}
		if (fd.getType() == FieldDef.TYPE_DATE) {
			DataModel model = DataModel.getInstance();
			// The dialog does not store a date whose text is still the pattern.
			if (model.isPrepopulate()) {
				return model.formatDate(new Date());
			}
			return model.getDateFormat();
		}
		return "";
	}

	/**
	 * State of a boolean field: the card's value, or for a new card whether
	 * the default is the yes value.
	 */
	private boolean getBoolean(Card card, FieldDef fd)
	{
		Object value;
		if (card != null) {
			value = card.getField(fd.getName());
		} else {
			value = fd.getValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return FieldDef.yesLabel.equals(value);
	}

	/**
	 * A Choice holding a blank entry then the category items, with the card's
	 * value (or for a new card the field's default) selected.
	 */
	private Choice createChoice(Card card, FieldDef fd)
	{
		Choice ch = new Choice();
		ch.add("");
		Vector items = DataModel.getInstance().getCategoryItems(fd.getCategory());
		if (items != null) {
			Enumeration enm = items.elements();
			while (enm.hasMoreElements()) {
				ch.add((String) enm.nextElement());
			}
		}

		Object value = (card != null) ? card.getField(fd.getName()) : fd.getValue();
		if (value != null) {
			ch.select(value.toString());
		}
		return ch;
	}

	/**
	 * Text of a number field shown in a label: the value's text, or "" when
	 * unset. Used for counters of existing cards and for calculated fields,
	 * whose value for a new card is only known after calculation.
	 */
	private String getNumberText(Card card, FieldDef fd)
	{
		if (card == null) {
			return "";
		}
		Object value = card.getField(fd.getName());
		return value == null ? "" : value.toString();
	}

	/**
	 * Text of a counter field. A new card takes the counter's current value
	 * and the counter moves on by its increment.
	 */
	private String getCounterText(Card card, FieldDef fd)
	{
		if (card != null || !newCard) {
			return getNumberText(card, fd);
		}
		DataModel model = DataModel.getInstance();
		Counter counter = model.getCounter(fd.getCounter());
		if (counter == null) {
			return "";
		}

		// Only the first original is kept, so two fields on one counter both
		// go back to it on cancel.
		if (!originalCounters.containsKey(counter.getName())) {
			originalCounters.put(counter.getName(), counter);
		}
		model.updateCounter(new Counter(counter.getName(),
			counter.getValue() + counter.getIncrement(), counter.getIncrement()));
		return Double.toString(counter.getValue());
	}

	/**
	 * Replace each word of a calculation that names a field by that field's
	 * current number. Words naming a field without a number are left as they
	 * are, so the calculator reports them by name.
	 */
	private String substituteFields(String expression)
	{
		StringBuffer sb = new StringBuffer(expression.length());
		StringTokenizer st = new StringTokenizer(expression.trim(), " ");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			Object comp = fieldComponents.get(token);
			String number = comp == null ? null : getNumber((Component) comp);
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(number != null ? number : token);
		}
		return sb.toString();
	}

	/**
	 * The number a text field or label currently shows, or null if it shows
	 * none.
	 */
	private String getNumber(Component comp)
	{
		String text;
		if (comp instanceof TextField) {
			text = ((TextField) comp).getText().trim();
		} else if (comp instanceof Label) {
			text = ((Label) comp).getText().trim();
		} else {
			return null;
		}
		try {
			Double.valueOf(text);
			return text;
		} catch (NumberFormatException nfex) {
			return null;
		}
	}

	/**
	 * Add a field name label in the first column; the constraints object is
	 * shared, so width, weight and fill are reset for every label.
	 */
	private void addLabel(Label l, boolean top)
	{
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = top ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
		gbl.setConstraints(l, gbc);
		add(l);
	}

	/**
	 * Add a field component, and the category button if there is one, ending
	 * the row. A memo field fills both ways and takes the spare height.
	 */
	private void addComponent(Component c, Button button, boolean memo)
	{
		gbc.gridwidth = button == null ? GridBagConstraints.REMAINDER : GridBagConstraints.RELATIVE;
		gbc.weightx = 1.0;
		gbc.weighty = memo ? 1.0 : 0.0;
		gbc.fill = memo ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbl.setConstraints(c, gbc);
		add(c);

		if (button != null) {
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			gbl.setConstraints(button, gbc);
			add(button);
		}
	}

	/**
	 * Lay the editor out again inside whatever holds it (the ScrollPane).
	 */
	private void relayout()
	{
		invalidate();
		Container parent = getParent();
		if (parent != null) {
			parent.validate();
		} else {
			validate();
		}
	}
}
