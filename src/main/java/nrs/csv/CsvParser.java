package nrs.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A CSV (Comma Separated Values) line parser.
 * Pass it a line of text determines the different values in the line.
 * A value is determined by searching for the field delimiter (comma by default)
 * and all text contained in text delimiters (double-quote by default).
 *
 * @see CsvListener
 */
public class CsvParser implements CsvListener
{
	/** If the parser has been stopped, this will be true. */
	private boolean stopped = false;
	private boolean done = false;
	private CsvListener listener = null;
	private BufferedReader reader = null;
	private String fieldDelimiter = new String(",").intern();
	private String textDelimiter = new String("\"").intern();
	private boolean pauseOnValue = false;
	private boolean noTextDelimiter = false;
	private int lineCount;
	private boolean inText = false;
	/** The value being currently processed. */
	private StringBuffer valueBuffer = new StringBuffer();
	private static final String SPACE = " ";

	/**
	 * The default constructor. Make sure that the parser's listener
	 * is set with {@link #setListener}.
	 */
	public CsvParser()
	{
	}

	/**
	 * The main constructor.
	 * @param reader The {@link BufferedReader} containing the CSV text to parse.
	 * @param fieldDelimiter The field delimiter that delimits individual values.
	 * @param textDelimiter The text delimiter that delimits variables that
	 * contain field delimiter characters.
	 * @param listener The parser's listener.
	 */
	public CsvParser(BufferedReader reader, String fieldDelimiter,
		String textDelimiter, CsvListener listener)
	{
		this.reader = reader;
		this.listener = listener;
		this.fieldDelimiter = fieldDelimiter;
		this.textDelimiter = textDelimiter;
	}

	/**
	 * Set the reader that this parser will parse.
	 * @param reader The reader that contains the CSV file.
	 */
	public void setReader(BufferedReader reader)
	{
		this.reader = reader;
	}

	/**
	 * Get the CSV file {@link BufferedReader} that is being parsed.
	 * @return The CSV file {@link BufferedReader}.
	 */
	public BufferedReader getReader()
	{
		return this.reader;
	}

	/**
	 * Set the parser's listener. The listener is the object that listens for
	 * values found by this parser.
	 * @param listener The parser's listener.
	 */
	public void setListener(CsvListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Get the parser's listener.
	 * @return The parser's listener.
	 */
	public CsvListener getListener()
	{
		return this.listener;
	}

	/**
	 * Set the field delimiter. The field delimiter separates individual fields.
	 * @param fDelim The field delimiter.
	 */
	public void setFieldDelimiter(String fDelim)
	{
		this.fieldDelimiter = fDelim;
	}

	/**
	 * Get the field delimiter. The field delimiter separates individual
	 * values.
	 */
	public String getFieldDelimiter()
	{
		return this.fieldDelimiter;
	}

	/**
	 * Set the text delimiter. The text delimiter allows individual values
	 * to contain field delimiter characters.
	 * @param tDelim The text delimiter.
	 */
	public void setTextDelimiter(String tDelim)
	{
		this.textDelimiter = tDelim;
	}

	/**
	 * Get the text delimiter.
	 * @return The text delimiter.
	 */
	public String getTextDelimiter()
	{
		return this.textDelimiter;
	}

	/**
	 * Whether or not the no text delimiter mode is on. When it is on, spaces
	 * outside text delimiters are kept in the values.
	 * @return True if the mode is on, otherwise false.
	 */
	public boolean getNoTextDelimiter()
	{
		return this.noTextDelimiter;
	}

	/**
	 * Set whether or not the no text delimiter mode is on. When it is on,
	 * spaces outside text delimiters are kept in the values.
	 * @param noTDelim True to turn the mode on, false to turn it off.
	 */
	public void setNoTextDelimiter(boolean noTDelim)
	{
		this.noTextDelimiter = noTDelim;
	}

	/**
	 * Start parsing. This will parse through the reader and parse it.
	 * As values are found then the listener will be notified with the
	 * {@link CsvListener#onValue} method.
	 * @throws IOException If the BufferedReader or Listener have not yet been
	 * set.
	 */
	public void parse()
		throws IOException
	{
		if ((this.reader == null) || (this.listener == null))
		{
			throw new IOException("Either the BufferedReader or "
				+ "CSVListener have not been set");
		}

		lineCount = 0;
		String line = null;
		while (((line = reader.readLine()) != null)
			&& !this.stopped)
		{
			parseLine(line, lineCount++);
		}

		// Save stuff on the buffer is there is any.
		if (this.valueBuffer.length() > 0)
		{
			this.listener.onValue(this.valueBuffer.toString(), lineCount++);
		}
		this.listener.onEnd();
		this.done = true;
	}

	private void parseLine(String line, int lineNum)
	{
		// Treat empty lines inside text as new lines.
		if (inText && (line.length() == 0))
		{
			this.valueBuffer.append("\n");
			return;
		}

		// Parse through each individual character.
		for (int i = 0; i < line.length(); i++)
		{
			String piece = line.substring(i, i + 1).intern();

			if (piece.equals(this.textDelimiter))
			{
				// We hit a text delimiter. This could be the start or end
				// of a text. What we need to do is reverse our state.
				inText = !inText;
				if (inText && (line.length() == 1))
				{
					// A lone opening text delimiter on its line adds a new
					// line to the value.
					this.valueBuffer.append("\n");
				}
			}
			else
			{
				if (piece.equals(this.fieldDelimiter)
					&& !this.inText)
				{
					// Save the value and re-create the buffer. This will only
					// happen if we are not in text mode.
					this.listener.onValue(this.valueBuffer.toString(), lineNum);
					this.valueBuffer = new StringBuffer();
				}
				// Spaces are kept only inside text or when the no text
				// delimiter mode is on.
				else if (piece.equals(SPACE))
				{
					if (this.inText || this.noTextDelimiter)
					{
						this.valueBuffer.append(piece);
					}
				}
				else
				{
					// Save the piece to the buffer.
					this.valueBuffer.append(piece);
				}

				// If we are stopped then get out.
				if (this.stopped)
				{
					break;
				}
			}
		} // for

		// A value closed by the text delimiter, or left after the last field
		// delimiter, at the end of the line is handed on even when it is empty,
		// unless the listener has stopped the parser.
		boolean closed = !this.stopped && !this.inText && (line.endsWith(this.fieldDelimiter)
			|| ((this.textDelimiter.length() > 0)
				&& line.endsWith(this.textDelimiter)));
		if ((this.valueBuffer.length() > 0) || closed)
		{
			// We're going to save anything on the buffer. If we are in text
			// then we are saving a new line character. If not then we are
			// saving the final value.
			if (this.inText)
			{
				this.valueBuffer.append("\n");
			}
			else
			{
				this.listener.onValue(this.valueBuffer.toString(), lineNum);
				this.valueBuffer = new StringBuffer();
			}
		}
	}

	public void stop()
	{
		this.stopped = true;
	}

	public boolean isDone()
	{
		return this.done;
	}

	/**
	 * Set whether or not the parser will pause after each individual value
	 * and wait for the user to press enter.
	 * @param paused True to pause after each value.
	 */
	private void setPauseOnValue(boolean paused)
	{
		this.pauseOnValue = paused;
	}

	// CsvListener interface implementation.

	public void onValue(String value, int lineNum)
	{
		if (this.pauseOnValue)
		{
			System.out.print("CSV value on line " + lineNum
				+ ": '" + value + "'");

			BufferedReader reader =
				new BufferedReader(new InputStreamReader(System.in));
			try
			{
				String answer = reader.readLine();
				if (answer.equalsIgnoreCase("q"))
				{
					System.exit(0);
				}
			}
			catch (Exception ex)
			{
				System.out.println(ex.getMessage());
				System.exit(-1);
			}
		}
		else
		{
			System.out.println("CSV value on line " + lineNum
				+ ": '" + value + "'");
		}

	}

	public void onEnd()
	{
	}

	private static void printUsage()
	{
		System.out.println("CSVParser <arguments>");
		System.out.println(" -h   print this help");
		System.out.println(" -csv CSV file to parse (required)");
		System.out.println(" -f   field delimiter (default ,)");
		System.out.println(" -p   pause on each found value");
		System.out.println(" -t   text delimiter (default \")");
		System.out.println(" -nt no text delimiter");
		System.out.println("Use t for tab, s for space.\n");
		System.exit(0);
	}

	/**
	 * Parse a CSV file given its name and its field delimiter, text delimiter,
	 * and no text delimiter modes, printing each value found.
	 * @param args The command-line arguments. For details on the command-line
	 * arguments run the main method with a "-h" or use "--help".
	 */
	public static void main(String[] args)
	{
		String filename = null;
		String fDelim = ",";
		String tDelim = "\"";
		boolean pause = false;
		boolean noTextDelimiter = false;

		try
		{
			for (int i = 0; i < args.length; i++)
			{
				String arg = args[i];

				if (arg.equals("-h") || arg.equals("--help"))
				{
					printUsage();
				}
				else if (arg.equals("-csv"))
				{
					filename = args[++i];
				}
				else if (arg.equals("-f"))
				{
					fDelim = args[++i];
					if (fDelim.length() > 1)
					{
						System.err.println("Field delimiter must be "
							+ "one character");
						System.exit(-1);
					}
					if (fDelim.equals("t"))
					{
						fDelim = "\t";
					}
				}
				else if (arg.equals("-nt"))
				{
					noTextDelimiter = true;
				}
				else if (arg.equals("-p"))
				{
					pause = true;
				}
				else if (arg.equals("-t"))
				{
					tDelim = args[++i];
					if (tDelim.length() > 1)
					{
						System.err.println("Text delimiter must be "
							+ "one character");
						System.exit(-1);
					}
					if (tDelim.equals("s"))
					{
						tDelim = " ";
					}
				}
			} // for
		} // try
		catch (IndexOutOfBoundsException iex)
		{
			System.err.println("Not enough arguments specified");
			printUsage();
		}

		if (filename == null)
		{
			System.err.println("Missing CSV filename");
			System.exit(-1);
		}


		try
		{
			File f = new File(filename);
			if (!f.exists())
			{
				System.err.println("Cannot find " + filename);
				System.exit(-1);
			}
			BufferedReader reader = new BufferedReader(new FileReader(f));

			CsvParser parser = new CsvParser();
			parser.setReader(reader);
			parser.setListener(parser);
			parser.setFieldDelimiter(fDelim);
			parser.setTextDelimiter(tDelim);
			parser.setNoTextDelimiter(noTextDelimiter);

			if (pause)
			{
				parser.setPauseOnValue(pause);
				System.out.println("Press enter after to see each value. "
					+ "Type q to exit.");
			}
			parser.parse();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
