package app.aldarex;

import nanoxml.XMLElement;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import nrs.aldarex.archive.XmlTags;

/**
 * A Card holds one record: its values by field name. The values are a String
 * (string, memo, category), an Integer, a Double (double, counter,
 * calculated), a Date or a Boolean; an unset field has no entry.
 * A Card is also the text put on the clipboard by "copy to clipboard".
 */
public class Card implements Transferable
{
	private Hashtable fields;

	public Card() {
		fields = new Hashtable();
	}

	public Card(Hashtable values) {
		fields = values;
	}

	public void setField(String name, Object value) {
		fields.put(name, value);
	}

	public Object getField(String name) {
		return fields.get(name);
	}

	public Hashtable getFields() {
		return fields;
	}

	public void setFields(Hashtable values) {
		fields = values;
	}

	public void removeField(String name) {
		fields.remove(name);
	}

	public void renameField(String oldName, String newName) {
		Object value = fields.remove(oldName);
		if(value != null)
			fields.put(newName, value);
	}

	/**
	 * Carry a value over to a new field type through its text. A value that
	 * doesn't convert is dropped.
	 */
	public void convertField(String name, int oldType, int newType) {
		Object value = fields.get(name);
		if(value == null || oldType == newType)
			return;

		fields.remove(name);
		try {
			Object converted = FieldDef.parseValue(newType, getText(value));
			if(converted != null)
				fields.put(name, converted);
		} catch(NumberFormatException nfex) {
			AldaRex.log("Dropping " + name + ": " + nfex.getMessage(), 5);
		} catch(ParseException pex) {
			AldaRex.log("Dropping " + name + ": " + pex.getMessage(), 5);
		}
	}

	/**
	 * Get the text shown for a field, empty when it is not set.
	 * @param keepLineBreaks false shows the line breaks of a memo as spaces
	 */
	public String getDisplayValue(String name, boolean keepLineBreaks) {
		Object value = fields.get(name);
		if(value == null)
			return "";
		if(value instanceof Boolean)
			return ((Boolean)value).booleanValue() ? FieldDef.yesLabel : FieldDef.noLabel;

		String text = getText(value);
		return keepLineBreaks ? text : text.replace('\n', ' ');
	}

	/**
	 * Get the value the cards are sorted by: the sort field's text followed
	 * by the second sort field's, or null when the card has neither.
	 */
	public Object getSortValue(String sortField, String secondSortField) {
		boolean hasSecond = secondSortField != null && fields.get(secondSortField) != null;
		if(fields.get(sortField) == null && !hasSecond)
			return null;

		String value = getDisplayValue(sortField, false);
		// a tab sorts before any text, so a shorter first value comes first
		if(secondSortField != null)
			value += "\t" + getDisplayValue(secondSortField, false);
		return value;
	}

	/**
	 * The text a value is saved and converted as; FieldDef.parseValue reads it back.
	 */
	private static String getText(Object value) {
		if(value instanceof Date)
			return DataModel.getInstance().formatDate((Date)value);
		return value.toString();
	}

	/**
	 * Convert the card to XML: a field element per set value, in field order.
	 */
	public XMLElement toXml() {
		XMLElement cardEl = new XMLElement();
		cardEl.setName(XmlTags.CARD);

		Enumeration enm = DataModel.getInstance().getFieldNames().elements();
		while(enm.hasMoreElements()) {
			String name = (String)enm.nextElement();
			Object value = fields.get(name);
			if(value != null) {
				XMLElement fieldEl = new XMLElement();
				fieldEl.setName(XmlTags.FIELD);
				fieldEl.setAttribute(XmlTags.NAME, name);
				fieldEl.setContent(getText(value));
				cardEl.addChild(fieldEl);
			}
		}
		return cardEl;
	}

	// Transferable: the card as plain text, a line "field: value" per set field

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.stringFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.stringFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if(!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);

		StringBuffer sb = new StringBuffer();
		Enumeration enm = DataModel.getInstance().getFieldNames().elements();
		while(enm.hasMoreElements()) {
			String name = (String)enm.nextElement();
			if(fields.get(name) != null) {
				sb.append(name);
				sb.append(": ");
				sb.append(getDisplayValue(name, true));
				sb.append("\n");
			}
		}
		return sb.toString();
	}
}
