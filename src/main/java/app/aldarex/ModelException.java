/*
 * Checked exception carrying only a message, declared by the model's XML loading.
 */
package app.aldarex;

public class ModelException extends Exception {
    public ModelException( String message ){
        super( message );
    }
}
