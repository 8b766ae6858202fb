package app.aldarex;

import nanoxml.XMLElement;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

public class FieldDef
{
	// Valid fields types
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_STRING = 0;
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_DOUBLE = 2;
	public static final int TYPE_DATE = 3;
	public static final int TYPE_BOOLEAN = 4;
	public static final int TYPE_MEMO = 5;
	public static final int TYPE_CATEGORY = 6;
	public static final int TYPE_COUNTER = 7;
	public static final int TYPE_CALCULATED = 8;
	public static final int TYPE_LAST = TYPE_CALCULATED;

	// Valid field types.
	public static final String TYPE_NAME_STRING = "String";
	public static final String TYPE_NAME_INTEGER = "Integer";
	public static final String TYPE_NAME_DOUBLE = "Double";
	public static final String TYPE_NAME_DATE = "Date";
	public static final String TYPE_NAME_BOOLEAN = "Boolean";
	public static final String TYPE_NAME_MEMO = "Memo";
	public static final String TYPE_NAME_CATEGORY = "Category";
	public static final String TYPE_NAME_COUNTER = "Counter";
	public static final String TYPE_NAME_CALCULATED = "Calculated";

	public static final String[] TYPE_NAMES =
		{TYPE_NAME_STRING, TYPE_NAME_INTEGER, TYPE_NAME_DOUBLE,
		TYPE_NAME_DATE, TYPE_NAME_BOOLEAN, TYPE_NAME_MEMO, TYPE_NAME_CATEGORY,
		TYPE_NAME_COUNTER, TYPE_NAME_CALCULATED};

	private int type = TYPE_UNKNOWN;
	/** The identifier of the field. */
	private String name = null;
	/** The category (a pool of values this can have) that this field uses if
	  * it's a category field. Otherwise this is null. */
	private String category = null;
	/** The counter that this field uses, by name. */
	private String counter = null;
	/** memo cards can have multiple lines; This number indicates how many */
	private int memoLines = 3;
	/** This field's value. This is the default value or the calculation
	 * of a calculated field. */
	private String value = "";
	/** Whether or not this field is mandatory to fill in. */
	private boolean mandatory = false;

	public static String yesLabel = "Y";
	public static String noLabel = "N";

	static
	{
		// Get the language labels bundle and find the initial characters that
		// booleans will have.
		ResourceBundle labels = AldaRex.getLabelsBundle();
		yesLabel = labels.getString("initial.yes");
		noLabel = labels.getString("initial.no");
	}

	public FieldDef()
	{
	}

	public FieldDef(int fType, String fName)
	{
		this.type = fType;
		this.name = fName;
	}

	/**
	 * Create a field definition object from an XML element.
	 * @param fdXML The field definition's XML element.
	 */
	public FieldDef(XMLElement fdXML) throws DefinitionException
	{
		// Go through each accepted attribute in the list of attributes.
		Enumeration enm = fdXML.enumerateAttributeNames();
		while (enm.hasMoreElements())
		{
			String attrName = (String) enm.nextElement();

			if (attrName.equalsIgnoreCase("name"))
			{
				this.name = fdXML.getStringAttribute("name");
			}
			else if (attrName.equalsIgnoreCase("type"))
			{
				this.setType(fdXML.getStringAttribute("type"));
			}
			else if (attrName.equalsIgnoreCase("mandatory"))
			{
				this.mandatory = new Boolean(fdXML.getStringAttribute("mandatory")).booleanValue();
			}
			else if (attrName.equalsIgnoreCase("category"))
			{
				this.category = fdXML.getStringAttribute("category");
			}
			else if (attrName.equalsIgnoreCase("counter"))
			{
				this.counter = fdXML.getStringAttribute("counter");
			}
			else if (attrName.equalsIgnoreCase("memoLines"))
			{
				this.memoLines = fdXML.getIntAttribute("memoLines", 3);
			}
			else if (attrName.equalsIgnoreCase("default"))
			{
				this.value = fdXML.getStringAttribute("default");
			}
			else if (attrName.equalsIgnoreCase("calculation"))
			{
				this.value = fdXML.getStringAttribute("calculation");
			}
		} // while
	}

	/**
	 * Set the field's category. A category is a pool of values that this
	 * field can have. The easiest way to think of a category is as a drop-
	 * down list where a specific user can have values appended to it.
	 * @param newCat The new category to use.
	 */
	public void setCategory(String newCat)
	{
		this.category = newCat;
	}

	/**
	 * Get the field's category. A category is a pool of values that this
	 * field can have. The easiest way to think of a category is as a drop-
	 * down list where a specific user can have values appended to it.
	 * @see #setCategory
	 */
	public String getCategory()
	{
		return this.category;
	}

	/**
	 * Set the field's counter.
	 * @param newCounter The new counter (by name) to use.
	 */
	public void setCounter(String newCounter)
	{
		this.counter = newCounter;
	}

	/**
	 * Get the counter's name.
	 * @see #setCounter
	 */
	public String getCounter()
	{
		return this.counter;
	}

	/**
	 * Set the field's value. It must fit into the specified field type for
	 * it to be set.
	 * @param value The value to set this field to have. If it's a number
	 * (integer or double) then this must be a value that can be parsed. If
	 * it's a boolean field then yes values ({@link #yesLabel}, "Y", "1",
	 * "TRUE") store {@link #yesLabel} and no values ({@link #noLabel}, "N",
	 * "0", "FALSE") store {@link #noLabel}; anything else leaves the value
	 * unchanged. If it's a date field then the value must be parseable as a
	 * date. For category fields it checks to make sure that the value exists
	 * as an available category value. String, memo and calculated values
	 * are set blindly; other types are rejected.
	 * @return Whether or not the setting was successful being within the
	 * bounds of the field's value. If false then the value was not set.
	 */
	public boolean setValue(String value)
	{
		if (value == null)
		{
			this.value = "";
			return true;
		}

		try
		{
			switch (this.type)
			{
				case TYPE_STRING:
				case TYPE_MEMO:
				case TYPE_CALCULATED:
					this.value = value;
					return true;

				case TYPE_INTEGER:
					// Will throw an excpetion if not possible to store as 
					// integer value.
					Integer.parseInt(value);
					this.value = value;
					return true;

				case TYPE_DOUBLE:
					Double.valueOf(value);
					this.value = value;
					return true;

				case TYPE_DATE:
					DataModel.getInstance().parseDate(value);
					this.value = value;
					return true;

				case TYPE_BOOLEAN:
					String uc = value.toUpperCase();
					if ((uc.equals(yesLabel)) || (uc.equals("Y")) || (uc.equals("TRUE")) ||
						(uc.equals("1")))
					{
						this.value = yesLabel;
						return true;
					}
					else if ((uc.equals(noLabel)) || (uc.equals("N")) || (uc.equals("0"))
						|| (uc.equals("FALSE")))
					{
						this.value = noLabel;
						return true;
					}
					else
					{
						return true;
					}

				case TYPE_CATEGORY:
					if (this.category == null)
					{
						break;
					}
					// Do the little check...
					Vector cats = DataModel.getInstance().getCategoryItems(this.category);
					if (cats.contains(value))
					{
						this.value = value;
						return true;
					}

				default:
					return false;
			} // switch
		} // try
		catch(Exception ex)
		{
			return false;
		}

		return false;
	}

	/**
	 * Get the field's value.
	 * @return The field's real value. For more info see the type compatibility
	 * in {@link #setValue}.
	 * @see #getText
	 * @see #setValue
	 */
	public String getValue()
	{
		return this.value;
	}

	/**
	 * Get the field's text value. This returns the same as
	 * {@link #getValue}.
	 * 
	 * @return The field's text value.
	 * @see #getValue
	 */
	public String getText()
	{
		return this.getValue();
	}

	/**
	 * Get the field's type.
	 * @return The field's type. This will be the one of the TYPE_ constants
	 * or {@link #TYPE_UNKNOWN}.
	 * @see #getTypeName
	 */
	public int getType()
	{
		return this.type;
	}

	public static String[] getTypeNames()
	{
		return TYPE_NAMES;
	}

	/**
	 * Set the field type.
	 * @param typeName The field type name, one of {@link #TYPE_NAMES}.
	 * @return Whether or not the type was valid and changed. If true then
	 * the type was update. If false then the existing value is left unchanged.
	 */
	public boolean setType(String typeName)
		throws DefinitionException
	{
		// Try to get an exact match.
		for (int i = 0; i < TYPE_NAMES.length; i++)
		{
			if (TYPE_NAMES[i].equals(typeName))
			{
				this.type = i;
				return true;
			}
		}

		// Not found.
		return false;
	}

	/**
	 * Get the highest type index.
	 * @return the maximum type index value.
	 */
	public static int getMaxType()
	{
		return TYPE_LAST;
	}

	/**
	 * Get the name corresponding to the type.
	 * @param type The index of the type whose name to find.
	 * @return The type's name
	 * @see #getType
	 * @see #setType
	 */
	public static String getTypeName(int type)
	{
		if ((type < 0)
			|| (type > FieldDef.TYPE_LAST))
		{
			return null;
		}

		return TYPE_NAMES[type];
	}

	/**
	 * Get the index corresponding to the type.
	 * @param typeName The name of the type whose index to find.
	 * @return The type's index, or -1 if not found.
	 * @see #getType
	 * @see #setType
	 */
	public static int getTypeIndex(String typeName)
	{
		// Go through the list and try to get an exact match.
		int i = 0;
		for (i = 0; i < TYPE_NAMES.length; i++)
		{
			if (TYPE_NAMES[i].equals(typeName))
			{
				return i;
			}
		}

		// Not found.
		return -1;
	}

	/**
	 * Get the field's name. The field name is it's identifier.
	 * @return The field's name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Set the field's name. The field name is it's identifier.
	 * @param newName The field's new name.
	 */
	public void setName(String newName)
	{
		this.name = newName;
	}

	/**
	 * Set whether or not this field is mandatory to fill in.
	 * @param mand True if this field should be mandatory to fill in,
	 * otherwise false.
	 */
	public void setMandatory(boolean mand)
	{
		this.mandatory = mand;
	}

	/**
	 * Get whether this field should be mandatory to fill in.
	 * @see #setMandatory
	 */
	public boolean isMandatory()
	{
		return this.mandatory;
	}

	public void setMemoLines(int ml)
	{
		this.memoLines = ml;
	}

	public int getMemoLines()
	{
		return this.memoLines;
	}

	/**
	 * Parse the value by type and retrieve an object. Which kind of object
	 * depends on the type.
	 * @param type The field (variable) type.
	 * @param value The fields's (variable's) value.
	 * @return The parsed value: the string itself for string, memo, category
	 * and calculated types, an Integer, a Double (also for counters), a
	 * parsed date or a Boolean. Null if the value is null or empty or the
	 * type is unknown.
	 * @throws NumberFormatException if the value is not of the correct number
	 * format.
	 * @throws ParseException if the value cannot be parsed.
	 */
	public static Object parseValue(int type, String value)
		throws NumberFormatException, ParseException
	{
		if ((value == null)
			|| (value.length() == 0))
		{
			return null;
		}

		switch (type)
		{
			case TYPE_BOOLEAN:
				// the yes label that setValue stores reads as true, as "true" does
				return new Boolean(value.equalsIgnoreCase(yesLabel) || value.equalsIgnoreCase("true"));

			case TYPE_INTEGER:
				return new Integer(value);

			case TYPE_DOUBLE:
			case TYPE_COUNTER: // A counter type is a double.
				return new Double(value);

			case TYPE_DATE:
				return DataModel.getInstance().parseDate(value);

			case TYPE_CALCULATED:
			case TYPE_STRING:
			case TYPE_MEMO:
				return value;

			case TYPE_CATEGORY:
				return value;

			default:
				return null;
		}
	}

	/**
	 * Return a complete description of this field definition.
	 * @return A string in the following format:
	 * name,TYPE,mandatory,category,counter. The mandatory part is left out
	 * for boolean fields and the category and counter parts when they are
	 * not set.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(this.name);
		sb.append(",");
		sb.append(this.getTypeName(this.type));

		if (this.type != TYPE_BOOLEAN)
		{
			sb.append(",");
			sb.append(this.mandatory);
		}

		if (this.category != null)
		{
			sb.append(",");
			sb.append(this.category);
		}

		if (this.counter != null)
		{
			sb.append(",");
			sb.append(this.counter);
		}

		return sb.toString();
	}

	/**
	 * Covert this field to an {@link XMLElement} object that can be understood
	 * by the {@link #FieldDef(XMLElement)} constructor.
	 * @see #getValue
	 * @see #setValue
	 */
	public XMLElement toXml()
	{
		XMLElement fieldEl = new XMLElement();
		fieldEl.setName("field");

		fieldEl.setAttribute("name", this.name);
		fieldEl.setAttribute("type", this.getTypeName(type));
		fieldEl.setAttribute("mandatory", new Boolean(this.mandatory));

		if (this.category != null)
		{
			fieldEl.setAttribute("category", this.category);
		}
		if (this.counter != null)
		{
			fieldEl.setAttribute("counter", this.counter);
		}
		if (this.type == TYPE_MEMO)
		{
			fieldEl.setIntAttribute("memoLines", this.memoLines);
		}
		if ((this.value != null)
			&& (this.value.length() > 0))
		{
			if (this.type == TYPE_CALCULATED)
			{
				fieldEl.setAttribute("calculation", this.value);
			}
			else
			{
				fieldEl.setAttribute("default", this.value);
			}
		}

		return fieldEl;
	}
}
