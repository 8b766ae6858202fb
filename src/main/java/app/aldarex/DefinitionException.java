package app.aldarex;

/**
 * Checked exception for a database definition that cannot be read.
 */
public class DefinitionException extends Exception {
    public DefinitionException( String message ){
        super( message );
    }
}
