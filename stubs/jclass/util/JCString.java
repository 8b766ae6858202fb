/*
 * Stand-in for the JClass util rich string: a Vector of text pieces (JCVector
 * and JCqsort treat it as one value, not as a row).
 */
package jclass.util;

import java.util.Vector;

public class JCString extends Vector
{
	/** The text of all pieces, in order. */
	public String j()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size(); i++)
		{
			if (elementAt(i) != null)
			{
				sb.append(elementAt(i));
			}
		}
		return(sb.toString());
	}
}
