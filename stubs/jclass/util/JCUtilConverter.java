/*
 * Stand-in for the JClass util converter: only the word-separator test that
 * JCStringTokenizer.nextWord relies on.
 */
package jclass.util;

public class JCUtilConverter
{
	/** True for a character that separates words: white space. */
	public static boolean b(char c)
	{
		return(Character.isWhitespace(c));
	}
}
