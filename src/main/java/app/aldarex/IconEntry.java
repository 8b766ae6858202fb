package app.aldarex;

/**
 * Icon is used to hold information on custom card icons.
 */
 
public class IconEntry
{
	private String key;
	private String name;
	private String graphic;
	
	/**
	 * Convert instance to string by returning the name
	 */
	public String toString() {
		// Returns the name, which is null until setName is called.
		return name;
	}
	
	/**
	 * Determine equality of icons by checking their keys
	 *
	 * @param obj the object to compare with
	 * @return true if keys are the same otherwise false
	 */
	public boolean equals(Object obj) {
		// Equality uses the key only; name and graphic are ignored. The argument is cast directly,
		// so it must be a non-null IconEntry with a non-null key, or an exception is thrown.
		IconEntry icon = (IconEntry)obj;
		
		if(icon.getKey().equals(key))
			return true;
		return false;
	}
	
	/**
	 * Get the key associated with this icon
	 */
	public String getKey() {
		return key;
	}
	
	/**
	 * Set the key value
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Get the graphic
	 */
	public String getGraphic() {
		return graphic;
	}
	
	/**
	 * Set the graphic
	 */
	public void setGraphic(String graphic) {
		this.graphic = graphic;
	}
	
	/**
	 * Get the name of the icon
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Set the name
	 */
	public void setName(String name) {
		this.name = name;
	}
}
