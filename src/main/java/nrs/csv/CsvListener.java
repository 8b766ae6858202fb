package nrs.csv;

/**
 * The interface implemented by the initiator of a {@link CsvParser} parser.
 *
 */
public interface CsvListener
{
	/**
	 * Handle a value that has been detected in the CSV file.
	 * @param value The CSV file's value.
	 * @param lineNum The line number where the value was found.
	 */
	public void onValue(String value, int lineNum);

	/**
	 * Called when the parse is finished.
	 */
	public void onEnd();
}
