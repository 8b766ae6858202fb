/*
 * Stand-in for the JClass util heap sort, JCVector's default sort algorithm,
 * written for this project.
 */
package jclass.util;

public class JCHeapSort implements JCSortAlgorithm
{
	public void b(Object[] data, int start, int end, int count,
	  JCSortable sortable, int[] sortedArray)
	{
		end = Math.min(end, count - 1);
		int size = end - start + 1;
		if (size < 1)
		{
			return;
		}

		// origin[i] is the original position of the element now at start + i
		int[] origin = new int[size];
		for (int i = 0; i < size; i++)
		{
			origin[i] = start + i;
		}

		for (int i = size / 2 - 1; i >= 0; i--)
		{
			siftDown(data, origin, start, i, size, sortable);
		}
		for (int last = size - 1; last > 0; last--)
		{
			swap(data, origin, start, 0, last);
			siftDown(data, origin, start, 0, last, sortable);
		}

		if (sortedArray != null)
		{
			for (int i = 0; i < size; i++)
			{
				sortedArray[origin[i]] = start + i;
			}
		}
	}

	private void siftDown(Object[] data, int[] origin, int start, int root,
	  int size, JCSortable sortable)
	{
		int child;
		while ((child = 2 * root + 1) < size)
		{
			if (child + 1 < size && sortable.compare(data[start + child],
			  data[start + child + 1]) < 0)
			{
				child++;
			}
			if (sortable.compare(data[start + root], data[start + child]) >= 0)
			{
				return;
			}
			swap(data, origin, start, root, child);
			root = child;
		}
	}

	private void swap(Object[] data, int[] origin, int start, int i, int j)
	{
		Object tmp = data[start + i];
		data[start + i] = data[start + j];
		data[start + j] = tmp;
		int pos = origin[i];
		origin[i] = origin[j];
		origin[j] = pos;
	}
}
