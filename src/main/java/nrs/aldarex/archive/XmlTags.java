/*
 * Holds the tag and attribute names shared by the code that writes and reads the database XML, so
 * both sides use the same names.
 */
package nrs.aldarex.archive;

public class XmlTags
{
  /**
   * DatabaseArchive finds tags by exact string search while DefinitionXml compares them ignoring
   * case, so the case of each value must stay as it is.
   */
  public static final String CALCULATION = "calculation";
  public static final String CARD = "Card";
  public static final String CARDS = "Cards";
  public static final String CATEGORIES = "Categories";
  public static final String CATEGORY_TAG = "Category";
  public static final String CATEGORY_ITEM = "categoryItem";
  public static final String COL_WIDTHS = "ColWidths";
  public static final String COUNTER = "counter";
  public static final String COUNTERS = "Counters";
  public static final String DATE_FORMAT = "dateFormat";
  public static final String DB_DEF = "DBDef";
  public static final String DEFAULT = "default";
  public static final String DISPLAY_FIELD_NAMES = "displayFieldNames";
  public static final String FIELD = "field";
  public static final String CATEGORY_ATTR = "category";
  public static final String FIELDS = "Fields";
  public static final String INCREMENT = "increment";
  public static final String INFO = "info";
  public static final String MANDATORY = "mandatory";
  public static final String MEMO_LINES = "memoLines";
  public static final String NAME = "name";
  public static final String PREPOPULATE_DATE = "prepopulateDate";
  public static final String SECOND_SORT_FIELD = "secondSortField";
  public static final String SETTINGS = "Settings";
  public static final String SORT_DIRECTION = "sortDirection";
  public static final String SORT_FIELD = "sortField";
  public static final String TYPE = "type";
  public static final String VALUE = "value";
  public static final String VISIBLE_FIELD = "visibleField";
  public static final String VISIBLE_FIELDS = "VisibleFields";
  public static final String WIDTH = "width";

  /**
   * Private constructor: the class only holds constants and cannot be instantiated from outside.
   */
  private XmlTags()
  {
  }  
}
