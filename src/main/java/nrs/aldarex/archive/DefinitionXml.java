/*
 * Converts the database definition held in a DataModel to a DBDef XML element and back. toXml
 * writes four groups, Settings, Categories, Counters and Fields, each built from the model's
 * getters. fromXml walks the children of the given element, matching tag names without regard to
 * case, and hands each group to the model's setters. After reading, it fills in a visible field
 * list and a sort field from the first field when none is present.
 */
package nrs.aldarex.archive;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.aldarex.Counter;
import app.aldarex.DataModel;
import app.aldarex.DefinitionException;
import app.aldarex.FieldDef;
import app.aldarex.AldaRex;
import app.aldarex.CardStore;
import app.aldarex.ModelException;

import nanoxml.XMLElement;

/**
* Reads and writes the database definition of the {@link DataModel} as XML.
*/
public class DefinitionXml
{
  /**
  * Returns the entire database definition and fields as XML.
  */
  public static XMLElement toXml(DataModel def)
  {
    XMLElement dbdEl = new XMLElement();
    dbdEl.setName(XmlTags.DB_DEF);

    // save settings
    XMLElement setEl = new XMLElement();
    setEl.setName(XmlTags.SETTINGS);

    // save date format
    XMLElement dateEl = new XMLElement();
    dateEl.setName(XmlTags.DATE_FORMAT);
    dateEl.setContent(def.getDateFormat());
    setEl.addChild(dateEl);

    // save prepopulate
    XMLElement prepEl = new XMLElement();
    prepEl.setName(XmlTags.PREPOPULATE_DATE);
    // Booleans are stored as the text true or false; fromXml reads any other text as false.
    prepEl.setContent(new Boolean(def.isPrepopulate()).toString());
    setEl.addChild(prepEl);

    // save showLabels
    XMLElement dfnEl = new XMLElement();
    dfnEl.setName(XmlTags.DISPLAY_FIELD_NAMES);
    dfnEl.setContent(new Boolean(def.isShowLabels()).toString());
    setEl.addChild(dfnEl);

    // save sort
    if (def.getSortField() != null)
    {
      XMLElement sortEl = new XMLElement();
      sortEl.setName(XmlTags.SORT_FIELD);
      sortEl.setContent(def.getSortField());
      sortEl.setIntAttribute(XmlTags.SORT_DIRECTION, def.getSortDirection());
      setEl.addChild(sortEl);
    }

    // save second sort
    if (def.getSortSecondField() != null)
    {
      XMLElement secondSortEl = new XMLElement();
      secondSortEl.setName(XmlTags.SECOND_SORT_FIELD);
      secondSortEl.setContent(def.getSortSecondField());
      setEl.addChild(secondSortEl);
    }

    // save visible fields
    if (def.getVisibleFieldList().size() > 0)
    {
      XMLElement visEl = new XMLElement();
      visEl.setName(XmlTags.VISIBLE_FIELDS);
      Enumeration enm = def.getVisibleFieldList().elements();
      while (enm.hasMoreElements())
      {
        XMLElement vfEl = new XMLElement();
        vfEl.setName(XmlTags.VISIBLE_FIELD);
        vfEl.setContent((String) enm.nextElement());
        visEl.addChild(vfEl);
      }
      setEl.addChild(visEl);
    }

    dbdEl.addChild(setEl);

    // save categories
    XMLElement catsEl = new XMLElement();
    catsEl.setName(XmlTags.CATEGORIES);
    // Categories and Counters are written even with no children; each category becomes a Category
    // element with a name attribute and one categoryItem per value, in the order of its item
    // Vector.
    Enumeration enm = def.getCategories().keys();
    while (enm.hasMoreElements())
    {
      String catName = (String) enm.nextElement();
      XMLElement catEl = new XMLElement();
      catEl.setName(XmlTags.CATEGORY_TAG);
      catEl.setAttribute(XmlTags.NAME, catName);

      Vector catItems = def.getCategoryItems(catName);
      Enumeration cenum = catItems.elements();
      while (cenum.hasMoreElements())
      {
        String catVal = (String) cenum.nextElement();
        XMLElement catItemEl = new XMLElement();
        catItemEl.setName(XmlTags.CATEGORY_ITEM);
        catItemEl.setContent(catVal);
        catEl.addChild(catItemEl);
      }
      catsEl.addChild(catEl);
    }
    dbdEl.addChild(catsEl);
    
    // save out counters
    XMLElement countersEl = new XMLElement();
    countersEl.setName(XmlTags.COUNTERS);
    Hashtable counters = def.getCounters();
    // Counters come from a Hashtable, whose key order is unspecified, so their order in the file
    // follows no fixed rule.
    enm = counters.keys();
    while (enm.hasMoreElements())
    {
      XMLElement countEl = new XMLElement();
      countEl.setName(XmlTags.COUNTER);
      Counter counter = (Counter) counters.get(enm.nextElement());
      countEl.setAttribute(XmlTags.NAME, counter.getName());
      countEl.setDoubleAttribute(XmlTags.VALUE, counter.getValue());
      countEl.setDoubleAttribute(XmlTags.INCREMENT, counter.getIncrement());
      countersEl.addChild(countEl);
    }
    dbdEl.addChild(countersEl);

    // save field definitions
    XMLElement fieldsEl = new XMLElement();
    fieldsEl.setName(XmlTags.FIELDS);
    // Field order is kept, and it matters: fromXml takes the first field as the default visible
    // and sort field.
    enm = def.getFieldDefs().elements();
    while (enm.hasMoreElements())
    {
      FieldDef fieldDef = (FieldDef) enm.nextElement();
      XMLElement fieldEl = fieldDef.toXml();
      fieldsEl.addChild(fieldEl);
    }
    dbdEl.addChild(fieldsEl);
    
    return dbdEl;
  }

  /**
  * Reads the entire database definition from the specified XML element.
  */
  public static void fromXml(DataModel def, XMLElement dbdXML) throws DefinitionException, ModelException
  {
    Vector children = dbdXML.getChildren();
    Enumeration enm = children.elements();
    while (enm.hasMoreElements())
    {
      XMLElement child = (XMLElement) enm.nextElement();
      String tagName = child.getTagName();
      if (tagName.equalsIgnoreCase(XmlTags.SETTINGS))
      {
        Vector settings = child.getChildren();
        Enumeration setEnum = settings.elements();
        while (setEnum.hasMoreElements())
        {
          XMLElement setXML = (XMLElement) setEnum.nextElement();
          String setting = setXML.getTagName();
          if (setting.equalsIgnoreCase(XmlTags.DATE_FORMAT))
          {
            def.setDateFormat(setXML.getContent());
          }
          else if (setting.equalsIgnoreCase(XmlTags.PREPOPULATE_DATE))
          {
            def.setPrepopulate(new Boolean(setXML.getContent()).booleanValue());
          }
          else if (setting.equalsIgnoreCase(XmlTags.DISPLAY_FIELD_NAMES))
          {
            def.setShowLabels(new Boolean(setXML.getContent()).booleanValue());
          }
          else if (setting.equalsIgnoreCase(XmlTags.SORT_FIELD))
          {
            // A missing sortDirection attribute defaults to ascending.
            def.setSort(setXML.getContent(), setXML.getIntAttribute(XmlTags.SORT_DIRECTION, CardStore.SORT_ASCENDING));
          }
          else if (setting.equalsIgnoreCase(XmlTags.SECOND_SORT_FIELD))
          {
            def.setSortSecond(setXML.getContent());
          }
          else if (setting.equalsIgnoreCase(XmlTags.VISIBLE_FIELDS))
          {
            Vector visFields = setXML.getChildren();
            // The array is sized from the child count, and every child's content is taken,
            // whatever its tag name.
            String[] visibleFields = new String[visFields.size()];
            int index = 0;
            Enumeration visEnum = visFields.elements();
            while (visEnum.hasMoreElements())
            {
              XMLElement visFieldXML = (XMLElement) visEnum.nextElement();
              visibleFields[index++] = visFieldXML.getContent();
            }
            def.setVisibleFields(visibleFields);
          }
        }
      }
      else if (tagName.equalsIgnoreCase(XmlTags.CATEGORIES))
      {
        Vector cats = child.getChildren();
        // An empty Categories group leaves the model's categories as they are, since setCategories
        // is only called when there are children; the same holds for counters and fields.
        if (cats.size() > 0)
        {
          Enumeration catsEnum = cats.elements();
          Hashtable categories = new Hashtable(cats.size());
          while (catsEnum.hasMoreElements())
          {
            XMLElement catXML = (XMLElement) catsEnum.nextElement();
            Vector catItems = catXML.getChildren();
            Vector items = new Vector(catXML.countChildren());
            Enumeration catEnum = catItems.elements();
            while (catEnum.hasMoreElements())
            {
              XMLElement catItemXML = (XMLElement) catEnum.nextElement();
              items.addElement(catItemXML.getContent());
            }
            // Items are keyed by the name attribute; two categories with the same name leave only
            // the later one in the table.
            categories.put(catXML.getAttribute(XmlTags.NAME), items);
          }
          def.setCategories(categories);
        }
      }
      else if (tagName.equalsIgnoreCase(XmlTags.COUNTERS))
      {
        Vector counts = child.getChildren();
        if (counts.size() > 0)
        {
          Enumeration countEnum = counts.elements();
          Hashtable counters = new Hashtable(counts.size());
          while (countEnum.hasMoreElements())
          {
            XMLElement countXML = (XMLElement) countEnum.nextElement();
            // Only children tagged counter are read; others in the group are ignored.
            if (countXML.getTagName().equalsIgnoreCase(XmlTags.COUNTER))
            {
              try
              {
                Counter counter = new Counter(countXML.getStringAttribute(XmlTags.NAME), countXML.getDoubleAttribute(XmlTags.VALUE),
                  countXML.getDoubleAttribute(XmlTags.INCREMENT));
                // Also keyed by name, so a later counter with the same name replaces the earlier
                // one.
                counters.put(countXML.getAttribute(XmlTags.NAME), counter);
              }
              catch (NumberFormatException nfex)
              {
                // skip the counter
                AldaRex.log("Incorrect Counter: " + nfex.getMessage(), 0);
              }
            }
          }
          def.setCounters(counters);
        }
      }
      else if (tagName.equalsIgnoreCase(XmlTags.FIELDS))
      {
        Vector fields = child.getChildren();
        if (fields.size() > 0)
        {
          Vector fieldDefs = new Vector(fields.size());
          Enumeration fieldEnum = fields.elements();
          while (fieldEnum.hasMoreElements())
          {
            XMLElement fieldXML = (XMLElement) fieldEnum.nextElement();
            FieldDef fieldDef = new FieldDef(fieldXML);
            // Field definitions of an unknown type are dropped.
            if (fieldDef.getType() != FieldDef.TYPE_UNKNOWN)
            {
              fieldDefs.addElement(fieldDef);
            }
          }
          // If every field is of unknown type, an empty list is still set.
          def.setFieldDefs(fieldDefs);
        }
      }
    }

    // validation of fields
    if(def.getFieldDefs().size() > 0)
    {
      // Defaults apply only when fields exist: the first field, at index 0, fills a missing
      // visible list and a missing sort field, the latter ascending. The model is checked rather
      // than the XML, so values set before this call also count as present.
      String firstFieldName = def.getField(0).getName();
      if (def.getVisibleFieldList().size() == 0)
      {
        // set visible fields to just the first field
        String[] visibleFields = new String[1];
        visibleFields[0] = firstFieldName;
        def.setVisibleFields(visibleFields);
      }
      if (def.getSortField() == null)
      {
        // set sort to first field
        def.setSort(firstFieldName, CardStore.SORT_ASCENDING);
      }
    }
  }
}
