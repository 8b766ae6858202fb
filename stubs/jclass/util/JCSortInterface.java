/*
 * Stand-in for the JClass util comparator interface that JCqsort calls.
 */
package jclass.util;

public interface JCSortInterface
{
	/** True when obj1 is greater than obj2. */
	boolean b(Object obj1, Object obj2);
}
