package nrs.aldarex.archive;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.aldarex.Counter;
import app.aldarex.DataModel;
import app.aldarex.DefinitionException;
import app.aldarex.FieldDef;
import app.aldarex.AldaRex;
import app.aldarex.ModelException;

/**
* Reads and writes the database definition of the {@link DataModel} as XML.
*/
public class DefinitionXml
{
  /**
  * Returns the entire database definition and fields as XML.
  */
  public static b.c toXml(DataModel def)
  {
    // Children go in the order Settings, Categories, Counters, Fields. fromXml matches them by tag
    // name, ignoring case, in any order.
    b.c dbdEl = new b.c();
    dbdEl.i(XmlTags.DB_DEF);

    // save settings
    b.c setEl = new b.c();
    setEl.i(XmlTags.SETTINGS);

    // save date format
    b.c dateEl = new b.c();
    dateEl.i(XmlTags.DATE_FORMAT);
    dateEl.e(def.getDateFormat());
    setEl.d(dateEl);

    // save prepopulate
    b.c prepEl = new b.c();
    prepEl.i(XmlTags.PREPOPULATE_DATE);
    // Written as "true" or "false"; on reading, anything other than "true" in any case becomes
    // false.
    Boolean flag = new Boolean(def.isPrepopulate());
    prepEl.e(flag.toString());
    setEl.d(prepEl);

    // save defaultFlag
    b.c dfnEl = new b.c();
    dfnEl.i(XmlTags.DISPLAY_FIELD_NAMES);
    flag = new Boolean(def.isDefaultFlag());
    dfnEl.e(flag.toString());
    setEl.d(dfnEl);

    // save sort
    if (def.getSortField() != null)
    {
      b.c sortEl = new b.c();
      sortEl.i(XmlTags.SORT_FIELD);
      sortEl.e(def.getSortField());
      sortEl.e(XmlTags.SORT_DIRECTION, def.getSortDirection());
      setEl.d(sortEl);
    }

    // save second sort
    if (def.getSortSecondField() != null)
    {
      b.c secondSortEl = new b.c();
      secondSortEl.i(XmlTags.SECOND_SORT_FIELD);
      secondSortEl.e(def.getSortSecondField());
      setEl.d(secondSortEl);
    }

    // save visible fields
    if (def.getVisibleFieldList().size() > 0)
    {
      b.c visEl = new b.c();
      visEl.i(XmlTags.VISIBLE_FIELDS);
      Enumeration enm = def.getVisibleFieldList().elements();
      while (enm.hasMoreElements())
      {
        b.c vfEl = new b.c();
        vfEl.i(XmlTags.VISIBLE_FIELD);
        vfEl.e((String) enm.nextElement());
        visEl.d(vfEl);
      }
      setEl.d(visEl);
    }

    dbdEl.d(setEl);

    // save categories
    b.c catsEl = new b.c();
    catsEl.i(XmlTags.CATEGORIES);
    // Hashtable key order is not defined, so the order of categories and counters in the file may
    // differ between saves.
    Enumeration enm = def.getCategories().keys();
    while (enm.hasMoreElements())
    {
      String catName = (String) enm.nextElement();
      b.c catEl = new b.c();
      catEl.i(XmlTags.CATEGORY_TAG);
      catEl.c(XmlTags.NAME, (Object) catName);

      Vector catItems = def.getCategoryItems(catName);
      Enumeration cenum = catItems.elements();
      while (cenum.hasMoreElements())
      {
        String catVal = (String) cenum.nextElement();
        b.c catItemEl = new b.c();
        catItemEl.i(XmlTags.CATEGORY_ITEM);
        catItemEl.e(catVal);
        catEl.d(catItemEl);
      }
      catsEl.d(catEl);
    }
    dbdEl.d(catsEl);
    
    // save out counters
    b.c countersEl = new b.c();
    countersEl.i(XmlTags.COUNTERS);
    Hashtable counters = def.getCounters();
    enm = counters.keys();
    while (enm.hasMoreElements())
    {
      b.c countEl = new b.c();
      countEl.i(XmlTags.COUNTER);
      Counter counter = (Counter) counters.get(enm.nextElement());
      countEl.c(XmlTags.NAME, (Object) counter.getName());
      countEl.d(XmlTags.VALUE, counter.getValue());
      countEl.d(XmlTags.INCREMENT, counter.getIncrement());
      countersEl.d(countEl);
    }
    dbdEl.d(countersEl);

    // save field definitions
    b.c fieldsEl = new b.c();
    fieldsEl.i(XmlTags.FIELDS);
    // The first field definition is the fallback for the visible fields and the sort on reading.
    enm = def.getFieldDefs().elements();
    while (enm.hasMoreElements())
    {
      FieldDef fieldDef = (FieldDef) enm.nextElement();
      b.c fieldEl = fieldDef.toXml();
      fieldsEl.d(fieldEl);
    }
    dbdEl.d(fieldsEl);
    
    return dbdEl;
  }

  /**
  * Reads the entire database definition from the specified XML element.
  */
  public static void fromXml(DataModel def, b.c xmlImport) throws DefinitionException, ModelException
  {
    // Unknown tags are ignored. Settings absent from the file leave the model's current values in
    // place.
    Vector children = xmlImport.p();
    Enumeration enm = children.elements();
    while (enm.hasMoreElements())
    {
      b.c child = (b.c) enm.nextElement();
      String tagName = child.e();
      if (tagName.equalsIgnoreCase(XmlTags.SETTINGS))
      {
        Vector settings = child.p();
        Enumeration setEnum = settings.elements();
        while (setEnum.hasMoreElements())
        {
          b.c setXML = (b.c) setEnum.nextElement();
          String setting = setXML.e();
          if (setting.equalsIgnoreCase(XmlTags.DATE_FORMAT))
          {
            def.setDateFormat(setXML.c());
          }
          else if (setting.equalsIgnoreCase(XmlTags.PREPOPULATE_DATE))
          {
            Boolean prepDate = new Boolean(setXML.c());
            def.setPrepopulate(prepDate.booleanValue());
          }
          else if (setting.equalsIgnoreCase(XmlTags.DISPLAY_FIELD_NAMES))
          {
            Boolean dfn = new Boolean(setXML.c());
            def.setDefaultFlag(dfn.booleanValue());
          }
          else if (setting.equalsIgnoreCase(XmlTags.SORT_FIELD))
          {
            def.setSort(setXML.c(), setXML.f(XmlTags.SORT_DIRECTION, 0));
          }
          else if (setting.equalsIgnoreCase(XmlTags.SECOND_SORT_FIELD))
          {
            def.setSortSecond(setXML.c());
          }
          else if (setting.equalsIgnoreCase(XmlTags.VISIBLE_FIELDS))
          {
            Vector visFields = setXML.p();
            // The array is sized to the child count, so every child is taken as a visible field.
            String[] visibleFields = new String[visFields.size()];
            int index = 0;
            Enumeration visEnum = visFields.elements();
            while (visEnum.hasMoreElements())
            {
              b.c visFieldXML = (b.c) visEnum.nextElement();
              visibleFields[index++] = visFieldXML.c();
            }
            def.setVisibleFields(visibleFields);
          }
        }
      }
      else if (tagName.equalsIgnoreCase(XmlTags.CATEGORIES))
      {
        Vector cats = child.p();
        // An empty Categories element leaves the existing categories as they are. The same holds
        // for empty Counters and Fields.
        if (cats.size() > 0)
        {
          Enumeration catsEnum = cats.elements();
          Hashtable categories = new Hashtable(cats.size());
          while (catsEnum.hasMoreElements())
          {
            b.c catXML = (b.c) catsEnum.nextElement();
            Vector catItems = catXML.p();
            Vector items = new Vector(catXML.d());
            Enumeration catEnum = catItems.elements();
            while (catEnum.hasMoreElements())
            {
              b.c catItemXML = (b.c) catEnum.nextElement();
              items.addElement(catItemXML.c());
            }
            // A later category with the same name replaces an earlier one.
            categories.put(catXML.h(XmlTags.NAME), items);
          }
          def.setCategories(categories);
        }
      }
      else if (tagName.equalsIgnoreCase(XmlTags.COUNTERS))
      {
        Vector counts = child.p();
        if (counts.size() > 0)
        {
          Enumeration countEnum = counts.elements();
          Hashtable counters = new Hashtable(counts.size());
          while (countEnum.hasMoreElements())
          {
            b.c countXML = (b.c) countEnum.nextElement();
            // Only counter children are read. A counter whose numbers fail to parse is logged and
            // dropped, and the rest are kept.
            if (countXML.e().equalsIgnoreCase(XmlTags.COUNTER))
            {
              try
              {
                Counter counter = new Counter(countXML.k(XmlTags.NAME), countXML.l(XmlTags.VALUE),
                  countXML.l(XmlTags.INCREMENT));
                counters.put(countXML.h(XmlTags.NAME), counter);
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
        Vector fields = child.p();
        if (fields.size() > 0)
        {
          Vector fieldDefs = new Vector(fields.size());
          Enumeration fieldEnum = fields.elements();
          while (fieldEnum.hasMoreElements())
          {
            b.c fieldXML = (b.c) fieldEnum.nextElement();
            FieldDef fieldDef = new FieldDef(fieldXML);
            // Field definitions whose type is -1 are dropped.
            if (fieldDef.getType() != -1)
            {
              fieldDefs.addElement(fieldDef);
            }
          }
          def.setFieldDefs(fieldDefs);
        }
      }
    }

    // validation of fields
    if(def.getFieldDefs().size() > 0)
    {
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
        def.setSort(firstFieldName, 0);
      }
    }
  }
}
