package app.aldarex;

import nanoxml.XMLElement;

import nrs.csv.PostfixCalculator;
import nrs.aldarex.archive.DefinitionXml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;

/** Defines the data model, which is held in a singleton instance */
public class DataModel extends Observable {

    /**
     * The single shared model, created on the first call to getInstance; every observer registered
     * on it hears every event.
     */
    private static DataModel instance = null;

    private Vector fieldDefs = new Vector();
    private Vector visibleFields = new Vector();
    private Hashtable categories = new Hashtable();
    private Hashtable counters = new Hashtable();
    private String dateFormatPattern = IconSet.DATE_FORMATS[0];
    private SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);

    private boolean prepopulate = false;
    private boolean showLabels = true;

    private String sortField = null;
    private String sortSecondField = null;
    private int sortDirection = CardStore.SORT_ASCENDING;

    private static PostfixCalculator calculator;

    /**
     * previousField holds the definition last removed or replaced and currentField the one last
     * added or replaced; both are set before observers are notified.
     */
    FieldDef previousField;
    FieldDef currentField;

    /**
     * Event names passed to notifyObservers. FieldList rebuilds for any name containing "Field",
     * which includes VISIBLE_FIELDS and FIELD_SORT, so renaming these constants changes which
     * listeners react.
     */
    public static final String CATEGORY_ITEM_ADDED = "CategoryItemAdded";
    public static final String CATEGORY_ITEM_MOVED = "CategoryItemMoved";
    public static final String CATEGORY_ITEM_REMOVED = "CategoryItemRemoved";
    public static final String CATEGORY_ITEM_RENAMED = "CategoryItemRenamed";
    public static final String CATEGORY_REMOVED = "CategoryRemoved";
    public static final String CATEGORY_RENAMED = "CategoryRenamed";
    public static final String CATEGORY_UPDATED = "CategoryUpdated";
    public static final String COUNTER_ADDED = "CounterAdded";
    public static final String COUNTER_DELETED = "CounterDeleted";
    public static final String COUNTER_UPDATED = "CounterUpdated";
    public static final String FIELD_ADD = "FieldAdd";
    public static final String FIELD_CHANGE = "FieldChange";
    public static final String FIELD_DELETE = "FieldDelete";
    public static final String FIELD_DELETE_VISIBLE = "FieldDeleteVisible";
    public static final String FIELD_MOVE = "FieldMove";
    public static final String FIELD_MOVE_FINISHED = "FieldMoveFinished";
    public static final String FIELD_SORT = "FieldSort";
    public static final String RELOAD = "Reload";
    public static final String VISIBLE_FIELDS = "VisibleFields";

    /** Constructor is private so that a singleton instance is used */
    private DataModel() {}

    /** Gets the single instance of the model */
    public static DataModel getInstance() {
        if ( instance == null ) {
            instance = new DataModel();
        }
        return instance;
    }

    /** Gets the calculator for the calculated fields */
    public static PostfixCalculator getCalculator() {
        // Created on first request and shared by every caller.
        if ( calculator == null ) {
            calculator = new PostfixCalculator();
        }
        return calculator;
    }

    /** Adds a field definition, returning true if successful
     *  @param newFD The new field definition
     */
    public boolean addField( FieldDef newFD ){

        // check for an existing field with the same name
        AldaRex.log( "Adding new field " + newFD, 7 );

        // Names must be unique; a duplicate returns false and sends no event.
        String name = newFD.getName();
        Enumeration enm = fieldDefs.elements();
        while ( enm.hasMoreElements() ){
            FieldDef fd = (FieldDef)enm.nextElement();
            if ( fd.getName().equals( name )){
                AldaRex.log( "Field definition already exists", 3 );
                return false;
            }
        }

        // add the field
        if ( fieldDefs.size()==0 ){
            // The first field is always mandatory. removeField and moveField keep whichever field
            // lands at index 0 mandatory.
            newFD.setMandatory( true );
            AldaRex.log( "First field so making mandatory", 5 );
        }
        fieldDefs.addElement( newFD );
        currentField = newFD;

        // Only the first field added to an empty visible list is shown and becomes the sort field;
        // later fields start hidden.
        if ( visibleFields.size() == 0 ){
            visibleFields.addElement( newFD.getName() );
            sortField = newFD.getName(); // initially sort on first field
        }

        setChanged();
        notifyObservers( FIELD_ADD );
        return true;
    }

    /** Deletes a field */
    public void removeField( int index ){
        AldaRex.log( "Removing field " + index, 5 );

        // index must be within range, or elementAt throws ArrayIndexOutOfBoundsException.
        previousField = (FieldDef)fieldDefs.elementAt( index );
        fieldDefs.removeElementAt( index );
        // removeElement reports whether the name was listed, and that decides which delete event
        // is sent.
        boolean visible = visibleFields.removeElement( previousField.getName() );
        FieldDef nextField = fieldDefs.size() > 0 ? (FieldDef)fieldDefs.elementAt( 0 ) : null;
        if ( nextField != null ){
            // The new head becomes mandatory. If the visible list has emptied, the head becomes
            // its only entry, so the main list keeps a column while fields remain.
            nextField.setMandatory( true ); // ensure first one is mandatory
            if ( visibleFields.size() == 0 ){
                visibleFields.addElement( nextField.getName() );
            }
        }

        setChanged();
        if ( visible ){
            notifyObservers( FIELD_DELETE_VISIBLE );
        }
        else {
            notifyObservers( FIELD_DELETE );
        }
    }

    /** Returns the number of field definitions */
    public int getFieldCount(){
        return fieldDefs.size();
    }

    /** Returns the specified field definition */
    public FieldDef getField( int fieldNum ){
        return (FieldDef)fieldDefs.elementAt( fieldNum );
    }

    /** Returns the field definition matching the name specified */
    public FieldDef getFieldByName( String fieldName ){

        if ( fieldName == null ){
            return null;
        }
        FieldDef fd = null;
        Enumeration enm = fieldDefs.elements();
        while ( enm.hasMoreElements() ){
            fd = (FieldDef)enm.nextElement();
            if ( fieldName.equals( fd.getName() )){
                return fd;
            }
        }
        return null;
    }

    /** Gets the field definitions */
    public Vector getFieldDefs(){
        return this.fieldDefs;
    }

    /** Sets the field definitions */
    public void setFieldDefs( Vector fieldDefs ){
        this.fieldDefs = fieldDefs;
    }

    /** Move a field either up or down by an increment of 1
     *  @param index The current index of the field
     *  @param incr -1 for move up, +1 for move down
     *  @return The new index of the field after the move
     */
    public int moveField( int index, int incr ){

        int pos = 0;

        AldaRex.log( "Moving field " + index , 5 );

        // if nothing to do, return without moving
        if ( index == 0 && incr == -1 ){
            return 0;
        }
        if ( incr == 1 && index+1==fieldDefs.size() ){
            return index;
        }

        // complete the move
        FieldDef fd = (FieldDef)fieldDefs.elementAt( index );
        // The insert index is measured against the list after removal. Example: for A,B,C,
        // moveField(0, 1) removes A to leave B,C, then inserts at 1 to give B,A,C, and returns 1.
        fieldDefs.removeElementAt( index );
        if ( index+incr>fieldDefs.size()){
            fieldDefs.addElement( fd );
            pos = fieldDefs.size() - 1;
        }
        else {
            fieldDefs.insertElementAt( fd, index+incr );
            pos = index+incr;
        }
        // Whichever field lands in slot 0 becomes mandatory; the field that leaves it keeps its
        // own flag.
        ((FieldDef)fieldDefs.elementAt( 0 )).setMandatory( true );
        setChanged();
        // FIELD_MOVE fires on every step; callers send FIELD_MOVE_FINISHED once after a series of
        // moves.
        notifyObservers( FIELD_MOVE );
        return pos;
    }

    /** Informs the listeners that the move is finished
     *  (should be called once, not each time a move is made) */
    public void finishFieldMove(){
        setChanged();
        notifyObservers( FIELD_MOVE_FINISHED );
    }

    /** Replaces a field */
    public void replaceField( int index, FieldDef newFD ){

        AldaRex.log( "Replacing field " + index, 5 );
        previousField = (FieldDef)fieldDefs.elementAt( index );
        currentField = newFD;
        fieldDefs.removeElementAt( index );
        // The definition is swapped in place to keep its position. Its visible entry is swapped at
        // the same index, so a renamed field keeps its column. The mandatory flag is not carried
        // over from the old definition.
        fieldDefs.insertElementAt( newFD, index );

        // also replace any reference in visible field list
        String fieldName = previousField.getName();
        int visIndex = visibleFields.indexOf( fieldName );
        if ( visIndex > -1 ){
            visibleFields.removeElementAt( visIndex );
            visibleFields.insertElementAt( currentField.getName(), visIndex );
        }

        setChanged();
        notifyObservers( FIELD_CHANGE );
    }

    /** Set the category collection for a given category name  */
    public void setCategory( String catName, Vector catItems ){
        // The Vector is stored as given, so later item edits change the caller's Vector too.
        categories.put( catName, catItems );
        setChanged();
        notifyObservers( CATEGORY_UPDATED );
    }

    /** Gets the items for a given category */
    public Vector getCategoryItems( String catName ){
        return (Vector)categories.get( catName );
    }

    /** Gets the catagories */
    public Hashtable getCategories(){
        return categories;
    }

    /** Sets the categories */
    public void setCategories( Hashtable cats ){
        categories = cats;
        setChanged();
        notifyObservers( CATEGORY_UPDATED );
    }

    /** Gets the counters */
    public Hashtable getCounters(){
        return counters;
    }

    /** Adds a counter */
    public void addCounter( Counter counter ){
        counters.put( counter.getName(), counter );
        setChanged();
        notifyObservers( COUNTER_ADDED );
    }

    /** Sets the counters */
    public void setCounters( Hashtable counts ){
        counters = counts;
        setChanged();
        // Replacing the whole table is announced as COUNTER_ADDED.
        notifyObservers( COUNTER_ADDED );
    }

    /** Deletes a counter
     * @return The name of the first field which was found referencing the counter
     * (in which case the counter will not be deleted)
     */
    public String deleteCounter( String name ){
        // Deletion is refused while any counter field names this counter; the first such field's
        // name is returned.
        Enumeration enm = fieldDefs.elements();
        while ( enm.hasMoreElements() ){
            FieldDef fd = (FieldDef)enm.nextElement();
            if ( fd.getType() == FieldDef.TYPE_COUNTER ){
                if ( fd.getCounter().equals( name )){
                    return fd.getName();
                }
            }
        }
        // For an unknown name the remove does nothing, but COUNTER_DELETED is still sent.
        counters.remove( name );
        setChanged();
        notifyObservers( COUNTER_DELETED );
        return null;
    }

    /** Updates a counter */
    public void updateCounter( Counter counter ){
        counters.put( counter.getName(), counter );
        setChanged();
        notifyObservers( COUNTER_UPDATED );
    }

    /** Gets the named counter */
    public Counter getCounter( String counterName ){
        return (Counter)counters.get( counterName );
    }

    /** Returns true if the model contains counters */
    public boolean hasCounters(){
        if ( counters.size() > 0 ) return true;
        return false;
    }

    /** Returns true if the model contains a special field */
    public boolean hasSpecialField(){
        Enumeration enm = fieldDefs.elements();
        while ( enm.hasMoreElements()) {
            FieldDef fd = (FieldDef)enm.nextElement();
            if ( fd.getType() == FieldDef.TYPE_CALCULATED ) return true;
        }
        return false;
    }

    /** Returns true if the model contains fields that can be edited */
    public boolean hasEditableFields(){
        Enumeration enm = fieldDefs.elements();
        while ( enm.hasMoreElements()) {
            FieldDef fd = (FieldDef)enm.nextElement();
            if ( fd.getType() == FieldDef.TYPE_INTEGER
            || fd.getType() == FieldDef.TYPE_DOUBLE
            || fd.getType() == FieldDef.TYPE_COUNTER ) {
                return true;
            }
        }
        return false;
    }

    /** Gets a delimited list of field names */
    public String joinFieldNames( String fieldDelimiter ){
        StringBuffer sb = new StringBuffer();
        Enumeration enm = fieldDefs.elements();
        while ( enm.hasMoreElements() ){
            FieldDef fd = (FieldDef)enm.nextElement();
            sb.append( fd.getName() );
            sb.append( fieldDelimiter );
        }
        // Drops exactly one trailing character. With delimiter "," names A and B give "A,B"; with
        // no fields the result is "".
        if ( sb.length()>0) sb.setLength( sb.length()-1 );
        return sb.toString();
    }

    /** Gets a vector of the field names */
    public Vector getFieldNames(){
        Vector fieldNames = new Vector( fieldDefs.size());
        Enumeration enm = fieldDefs.elements();
        while ( enm.hasMoreElements() ){
            FieldDef fd = (FieldDef)enm.nextElement();
            fieldNames.addElement( fd.getName() );
        }
        return fieldNames;
    }

    /** Gets the field names as an array */
    public String[] getFieldNameArray(){
        Vector fieldNames = getFieldNames();
        String[] fnArray = new String[fieldNames.size()];
        int index = 0;
        Enumeration enm = fieldNames.elements();
        while ( enm.hasMoreElements() ){
            fnArray[index++] = (String)enm.nextElement();
        }
        return fnArray;
    }

    /** Creates a new model, clearing any data */
    public void reset(){
        // Sends no event; fromXml announces RELOAD after loading.
        fieldDefs.removeAllElements();
        categories.clear();
        counters.clear();
        visibleFields.removeAllElements();
        previousField = null;
        currentField = null;
        dateFormatPattern = IconSet.DATE_FORMATS[0];
        dateFormat.applyPattern( dateFormatPattern );
        prepopulate = false;
        sortField = null;
        sortSecondField = null;
        showLabels = true;
    }

    /** Removes the specified category from the model
     * @return true if the category was removed successfully
     */
    public boolean removeCategory( String catName ){

        if ( catName != null ){
            AldaRex.log( "Removing category " + catName, 5 );

            // check to see if the category is referenced by a field
            Enumeration enm = fieldDefs.elements();
            while ( enm.hasMoreElements() ){
                FieldDef fd = (FieldDef)enm.nextElement();
                // A category named by a category field cannot be removed, and false is returned.
                if ( fd.getType()==FieldDef.TYPE_CATEGORY && fd.getCategory().equals( catName )){
                    return false;
                }
            }

            // remove category
            categories.remove( catName );
            setChanged();
            notifyObservers( CATEGORY_REMOVED );
            return true;
        }
        return false;
    }

    /** Renames the specified category from the model */
    public void renameCategory( String oldCatName, String newCatName ){
        if ( oldCatName != null && newCatName != null ){
            AldaRex.log( "Renaming category " + oldCatName + " to " + newCatName, 5 );

            // rename category
            Vector catItems = (Vector)categories.get( oldCatName );
            // oldCatName must be present. Hashtable rejects a null value, so put throws
            // NullPointerException otherwise. The new name is put before the old one is removed.
            categories.put( newCatName, catItems );
            categories.remove( oldCatName );

            // update field definitions referencing the category
            Enumeration enm = fieldDefs.elements();
            while ( enm.hasMoreElements() ){
                FieldDef fd = (FieldDef)enm.nextElement();
                if ( fd.getType()==FieldDef.TYPE_CATEGORY && fd.getCategory().equals( oldCatName )){
                    fd.setCategory( newCatName );
                }
            }

            setChanged();
            notifyObservers( CATEGORY_RENAMED );
        }
    }

    /** Adds a category item */
    public void addCategoryItem( String catName, String item ){
        AldaRex.log( "Adding " + item + " to category " + catName, 5 );

        Vector catItems = (Vector)categories.get( catName );
        if ( catItems != null ){
            catItems.addElement( item );
            setChanged();
            notifyObservers( CATEGORY_ITEM_ADDED );
        }
    }

    /** Renames a category item */
    public void renameCategoryItem( String catName, String oldItem, String newItem ){
        AldaRex.log( "Renaming " + oldItem + " to " + newItem + " in category " + catName, 5 );

        Vector catItems = (Vector)categories.get( catName );
        if ( catItems != null ){
            // oldItem must be in the list. indexOf returns -1 otherwise, and removeElementAt then
            // throws.
            int pos = catItems.indexOf( oldItem );
            catItems.removeElementAt( pos );
            catItems.insertElementAt( newItem, pos );
            setChanged();
            notifyObservers( CATEGORY_ITEM_RENAMED );
        }
    }

    /** Removes a category item */
    public void removeCategoryItem( String catName, String item ){
        AldaRex.log( "Removing " + item + " from category " + catName, 5 );

        Vector catItems = (Vector)categories.get( catName );
        if ( catItems != null ){
            catItems.removeElement( item );
            setChanged();
            notifyObservers( CATEGORY_ITEM_REMOVED );
        }
    }

    /** Moves a category item up or down */
    public void moveCategoryItem( String catName, String item, int delta ){
        AldaRex.log( "Moving category item " + item + " " + delta, 5 );

        Vector catItems = (Vector)categories.get( catName );
        if ( catItems != null ){
            // pos+delta must lie between 0 and the size after removal. For X,Y,Z, moving X by +1
            // gives Y,X,Z.
            int pos = catItems.indexOf( item );
            catItems.removeElement( item );
            catItems.insertElementAt( item, pos+delta );
            setChanged();
            notifyObservers( CATEGORY_ITEM_MOVED );
        }
    }

    /** Returns true if the model contains definitions or data */
    public boolean hasData(){
        // Counters alone do not count as data.
        if ( fieldDefs.size()==0 && categories.size() == 0 ) return false;
        return true;
    }

    /** Registers the list of fields which should be shown in the main list */
    public void setVisibleFields( String[] visFields ){
        AldaRex.log( "Setting visible fields", 5 );
        // An empty array falls back to the first field, which requires at least one field or
        // getField(0) throws.
        if ( visFields.length == 0 ){
            // A new Vector replaces the list, so a Vector taken earlier from getVisibleFieldList
            // no longer follows changes.
            visibleFields = new Vector( 1 );
            visibleFields.addElement( getField( 0 ).getName());
        }
        else {
            visibleFields = new Vector( visFields.length );
            for ( int i=0; i<visFields.length; i++ ){
                visibleFields.addElement( visFields[i] );
            }
        }
        setChanged();
        notifyObservers( VISIBLE_FIELDS );
    }

    /** Gets an array containing visible fields */
    public String[] getVisibleFields(){
        if ( visibleFields == null ) return null;
        String[] visFields = new String[visibleFields.size()];
        int index = 0;
        Enumeration enm = visibleFields.elements();
        while ( enm.hasMoreElements() ){
            visFields[index++] = (String)enm.nextElement();
        }
        return visFields;
    }

    /** Gets a vector containing visible fields */
    public Vector getVisibleFieldList(){
        return visibleFields;
    }

    /** Determines if new fields should be pre-populated */
    public boolean isPrepopulate() {
        return prepopulate;
    }

    /** Sets the pre-populate flag for new fields */
    public void setPrepopulate( boolean prepopulate ){
        this.prepopulate = prepopulate;
    }

    /** Sets the date format pattern */
    public boolean setDateFormat( String newDateFormat ){
        if ( newDateFormat == null || newDateFormat.length()==0 ) return false;
        try {
            dateFormat.applyPattern( newDateFormat );
        }
        catch (IllegalArgumentException ex ){
            AldaRex.log( "Incorrect date format: " + ex.getMessage(), 1 );
            return false;
        }
        // The pattern is stored only after applyPattern has accepted it; null, empty or invalid
        // patterns return false.
        dateFormatPattern = newDateFormat;
        AldaRex.log( "Set date format to " + dateFormatPattern, 9 );
        return true;
    }

    /** Gets the date format pattern */
    public String getDateFormat(){
        return dateFormatPattern;
    }

    /** Formats a date */
    public String formatDate( Date date ){
        if ( date == null ) return null;
        // One SimpleDateFormat serves all callers. SimpleDateFormat keeps mutable state, so
        // concurrent use needs outside coordination.
        return dateFormat.format( date );
    }

    /** Parses a date */
    public Date parseDate( String dateString ) throws ParseException {
        if ( dateString == null ) return null;
        return dateFormat.parse( dateString );
    }

    /** Sets the field to be used as the initial sort field */
    public void setSort( String sField, int direction ){
        if ( sField != null ){
            int oldDirection = sortDirection;
            String oldSort = sortField;
            sortDirection = direction;
            sortField = sField;
            sortSecondField = null;
            // Observers are told only when the direction or the primary field changes. Clearing
            // the second field is silent.
            if ( oldDirection!=direction || (oldSort==null||!oldSort.equals( sField ))){
                setChanged();
                notifyObservers( FIELD_SORT );
            }
        }
    }

    /** Sets a second sort field */
    public void setSortSecond( String ssField ){
        String oldSecond = sortSecondField;
        sortSecondField = ssField;
        // Notifies only when old and new are both non-null and differ; setting from null or
        // clearing to null is silent.
        if ( oldSecond != null && ssField != null && !oldSecond.equals( ssField ) ){
            setChanged();
            notifyObservers( FIELD_SORT );
        }
    }

    /** Sets the field to be used as an initial sort field
     *  and optionally a second sort field */
    public void setSortWithSecond( String sField, String ssField, int direction ){
        if ( sField != null ){
            int oldDirection = sortDirection;
            String oldSort = sortField;
            String oldSecond = sortSecondField;
            sortDirection = direction;
            sortField = sField;
            sortSecondField = ssField;
            // The same rule applies here: a second field set from null or cleared does not by
            // itself notify.
            if ( oldDirection!=direction
                    || (oldSort==null||!oldSort.equals( sField ))
                    || (oldSecond!=null && ssField != null && !oldSecond.equals( ssField ))){
                setChanged();
                notifyObservers( FIELD_SORT );
            }
        }
    }

    /** Gets the first sort field */
    public String getSortField(){
        return sortField;
    }

    /** Gets the second sort field */
    public String getSortSecondField(){
        return sortSecondField;
    }

    /** Gets the sort direction */
    public int getSortDirection(){
        return sortDirection;
    }

    /** Sets whether the card editor shows the field labels */
    public void setShowLabels( boolean showLabels ){
        this.showLabels = showLabels;
    }

    /** Gets whether the card editor shows the field labels */
    public boolean isShowLabels(){
        return showLabels;
    }

    /** Get the model as an xml structure */
    public XMLElement toXml(){
        return DefinitionXml.toXml( this );
    }

    /** Loads the data model from an xml structure */
    public void fromXml( XMLElement dbdXML )
    throws DefinitionException, ModelException {

        reset();
        // A fresh Vector replaces the list, so a Vector returned earlier by getFieldDefs keeps the
        // old definitions.
        fieldDefs = new Vector();
        previousField = null;
        currentField = null;

        DefinitionXml.fromXml( this, dbdXML );

        setChanged();
        notifyObservers( RELOAD );
    }
}


/* End of File */
