/*
 * Stand-in for the JClass util sortable interface, written for this project:
 * the ordering that JCVector.sort hands to its sort algorithm.
 */
package jclass.util;

public interface JCSortable
{
	/** Negative, zero or positive as a sorts before, with or after b. */
	int compare(Object a, Object b);
}
