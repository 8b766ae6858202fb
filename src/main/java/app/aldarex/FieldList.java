/*
 * Shows each field definition name from the singleton model in an AWT list, marking mandatory
 * fields with an asterisk, and rebuilds the whole list from scratch on each relevant update.
 */
package app.aldarex;

import java.awt.List;
import java.util.Observable;
import java.util.Observer;

public class FieldList extends List implements Observer {

    private AldaRex cards = null;

    public FieldList( AldaRex aldarex ){
        cards = aldarex;
        update( null, null );
    }

    /** Updates the field list in response to changes to the underlying model */
    public void update( Observable observable, Object arg ){
        String command = (String)arg;
        // A null command (as the constructor passes) or any containing "Field" triggers a rebuild;
        // "FieldMove" and "VisibleFields" match, while "CategoryUpdated" does not.
        if ( command == null || command.indexOf( "Field") > -1 ){
            removeAll();
            DataModel model = DataModel.getInstance();
            for ( int i=0; i<model.getFieldCount(); i++ ){
                FieldDef fd = model.getField( i );
                if ( fd.isMandatory() ){
                    add( fd.getName() + "*" );
                }
                else {
                    add( fd.getName() );
                }
            }
        }
    }
}
