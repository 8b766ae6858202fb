/*
 * Stand-in for the XML element class the program was written against: a thin
 * subclass of NanoXML Lite's XMLElement (be.cyberelf.nanoxml:lite), which does
 * all the parsing and writing.
 */
package xml;

import java.util.Enumeration;

import nanoxml.XMLElement;

public class XmlImport extends XMLElement
{
	/** Parsed children are XmlImport elements too. */
	protected XMLElement createAnotherElement()
	{
		return new XmlImport();
	}

	/** Attribute values are always held as text. */
	public String getAttribute(String name)
	{
		return (String) super.getAttribute(name, null);
	}

	public Enumeration getAttributeNames()
	{
		return enumerateAttributeNames();
	}
}
