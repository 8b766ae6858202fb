/*
 * Stand-in for the JClass util sort algorithm interface, written for this
 * project from the way JCVector calls it.
 */
package jclass.util;

public interface JCSortAlgorithm
{
	/**
	 * Sorts data[start..end] (inclusive, within the first count elements) in
	 * place, ordering with sortable. When sortedArray is given, it is filled
	 * so that sortedArray[original position] = new position.
	 */
	void b(Object[] data, int start, int end, int count, JCSortable sortable,
	  int[] sortedArray);
}
