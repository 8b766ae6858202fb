/*
 * Splits a trimmed string into fields at a given character, or into words between characters that
 * JCUtilConverter.b accepts, reading forward from a shared position. countFields runs nextField in
 * a count-only mode that skips buffer writes, then restores the position, so split can size its
 * array before filling it. An escape character, when nonzero, keeps the next character from acting
 * as the separator.
 */
package jclass.util;

// like the StringTokenizer class, but with some added
// methods for splitting strings along a given demarcation.


public class JCStringTokenizer
{
	private int    position;
	private String input;
	private int    length;
	private boolean countOnly = false;
	public boolean processEscapes = true;
	char escapeChar = '\\';

	private char buffer[];

	public JCStringTokenizer(String input)
	{
		if (input != null)
		{
			this.input = input.trim();
			this.length = this.input.length();
		}
	}

	public static String[] split(String input, char demarcation)
	{
		return(split(input, demarcation, '\\'));
	}

	public static String[] split(String input, char demarcation,
	  char escapeChar)
	{
		JCStringTokenizer stringTokenizer =
		  new JCStringTokenizer(input);
		stringTokenizer.escapeChar = escapeChar;

		// For "a,,b" on ',' three fields are counted and the empty middle one, returned as null,
		// is stored as ""; a trailing separator adds no field, so "a," gives just "a".
		String result[] = new String[stringTokenizer.
		  countFields(demarcation)];

		for(int i=0; i < result.length; i++)
		{
			result[i] = stringTokenizer.nextField(demarcation);

			if (result[i] == null)
			{
				result[i] = "";
			}
		}

		return(result);
	}

	public char getEscapeChar()
	{
		return(this.escapeChar);
	}

	public void setEscapeChar(char escapeChar)
	{
		this.escapeChar = escapeChar;
	}

	public String nextWord()
	{
		if (this.input == null || this.position >= this.length)
		{
			return(null);
		}

		int i = 0, j = this.position;

		while (j < this.length && JCUtilConverter.b(
		  this.input.charAt(j)))
		{
			j++;
		}

		this.position = j;

		if (this.position >= this.length)
		{
			return(null);
		}

		if (!this.countOnly)
		{
			// Zero-filled and one longer than the input, so the trim on return also drops the
			// unused trailing zero chars.
			this.buffer = new char[this.length + 1];
		}

		while (j < this.length && !JCUtilConverter.b(
		  this.input.charAt(j)))
		{
			if (!this.countOnly)
			{
				this.buffer[i++] = this.input.charAt(j);
			}

			j++;
		}

		this.position = j + 1;

		return (!this.countOnly ? (new String(this.buffer)).trim() :
		  null);
	}

	public String nextField(char demarcation)
	{
		if (this.input == null || this.position >= this.length)
		{
			return(null);
		}

		if (!this.countOnly)
		{
			this.buffer = new char[this.length + 1];
		}

		int i = 0;
		int j = this.position;

		while (j < this.length)
		{
			// An escape char in the last position fails the bounds test and is read as an ordinary
			// character or separator.
			if (this.escapeChar != 0 && j + 1 < this.length &&
			  this.input.charAt(j) == this.escapeChar)
			{
				if (!this.processEscapes)
				{
					if (!this.countOnly)
					{
						this.buffer[i++] = this.input.charAt(j);

						this.buffer[i] = this.input.charAt(j + 1);
					}

					j++;
				}
				else
				{
					// Processed escapes turn "a\,b" into "a,b" and a backslash before n into a
					// newline.
					j++;

					if (!this.countOnly)
					{
						if (this.input.charAt(j) == 'n')
						{
							this.buffer[i] = '\n';
						}
						else
						{
							this.buffer[i] = this.input.charAt(j);
						}
					}
				}
			}
			else if (this.input.charAt(j) == demarcation)
			{
				break;
			}
			else if (!this.countOnly)
			{
				this.buffer[i] = this.input.charAt(j);
			}

			i++;
			j++;
		}

		this.position = j + 1;

		return(!this.countOnly && i > 0 ? new String(this.buffer, 0, i) :
		  null);
	}

	// calculate the number of fields in the remainder of the input
	// string
	public int countFields(char demarcation)
	{
		int saved = this.position;

		// Reset to false afterwards rather than to any earlier value.
		this.countOnly = true;

		int count = 0;

		while (this.position < this.length)
		{
			nextField(demarcation);
			count++;
		}

		this.position = saved;
		this.countOnly = false;

		return(count);
	}

	// return true if there are more tokens.
	public boolean hasMoreTokens()
	{
		return(this.position < this.length);
	}

	// get the current location within the string.
	public int getPosition()
	{
		return(this.position);
	}
}
