package jclass.util;

import java.util.Vector;

// A java.util.Vector with a set of convenience methods for setting,
// copying and removing elements and for sorting the contents.

public class JCVector extends Vector
{
	JCSortAlgorithm sortAlgorithm;

	/**
	 * A capacity increment of 10 makes the backing array grow by 10 slots at a time instead of
	 * doubling.
	 */
	public JCVector()
	{
		super(1, 10);
	}

	public JCVector(int initialCapacity)
	{
		super(initialCapacity, 10);
	}

	public JCVector(int initialCapacity,
	  int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}

	public JCVector(Vector copyVec)
	{
		if (copyVec == null)
		{
			return;
		}

		for(int i = 0; i < copyVec.size(); i++)
		{
			Object aData = copyVec.elementAt(i);

			// Nested Vectors are copied recursively, so the copy shares no inner Vector with the
			// source. JCString is matched by class name and kept as the same object.
			if (aData != null && aData instanceof Vector &&
			  !aData.getClass().getName().equals(
			  "jclass.util.JCString"))
			{
				this.addElement(new JCVector((Vector)aData));
			}
			else
			{
				this.addElement(copyVec.elementAt(i));
			}
		}
	}

	public JCVector(Object[] objArray)
	{
		setElements(objArray);
	}

	public void setCapacityIncrement(int newCapacityIncrement)
	{
		this.capacityIncrement = newCapacityIncrement;
	}

	public final void addUnique(Object obj)
	{
		if (!contains(obj))
		{
			addElement(obj);
		}
	}

	public final Object getElement(int objIndex)
	{
		return(elementAt(objIndex));
	}

	private boolean sameElements(JCVector vec)
	{
		if (vec == null || this.elementCount != vec.size())
		{
			return(false);
		}

		for(int i = 0; i < this.elementCount; i++)
		{
			if (this.elementData[i] == null)
			{
				if (vec.elementData[i] != null)
				{
					return(false);
				}
			}
			else if (!this.elementData[i].equals(vec.
			  elementData[i]))
			{
				return(false);
			}
		}

		return(true);
	}

	public final synchronized void removeElements(int first,
	  int count)
	{
		// Each pass removes at index first because later elements shift down into it. The loop
		// stops early once first reaches the end. Example: first 2, count 3 on 4 elements removes
		// only two.
		for(int i = first; i < first + count; i++)
		{
			if (first >= this.elementCount)
			{
				break;
			}

			removeElementAt(first);
		}
	}

	public synchronized void setElement(int index,
	  Object newData)
	{
		// A non-null value grows the vector to index + 1 if needed, filling the gap with nulls. A
		// null value past the end is ignored and does not grow it.
		if (newData != null)
		{
			if (this.elementCount < index + 1)
			{
				setSize(index + 1);
			}

			this.elementData[index] = newData;
		}
		else if (index < this.elementCount)
		{
			this.elementData[index] = null;
		}
	}

	// grow this vector to the given size if it is smaller
	public final synchronized void ensureSize(int desiredSize)
	{
		if (desiredSize > this.elementCount)
		{
			ensureCapacity(desiredSize);
			// Only the count is raised; the new slots are not written here.
			this.elementCount = desiredSize;
		}
	}

	// delete any null values found at the end of the vector.
	public final synchronized void trimTrailingNulls()
	{
		int i = this.elementCount - 1;

		// A vector holding only nulls ends up empty.
		while (i >= 0 && this.elementData[i] == null)
		{
			i--;
		}

		this.elementCount = i + 1;
		trimToSize();
	}

	public final synchronized Object[] copyElements()
	{
		Object[] destArray = new Object[this.elementCount];

		System.arraycopy(this.elementData, 0,
		  destArray, 0, this.elementCount);

		return(destArray);
	}

	public final synchronized void setElements(Object[] objArray)
	{
		if (objArray == null)
		{
			removeAllElements();
		}
		else
		{
			// The array is copied into the backing store, so later changes to objArray are not
			// seen here. A null array empties the vector.
			ensureCapacity(objArray.length);
			setSize(objArray.length);
			System.arraycopy(objArray, 0, this.elementData,
			  0, objArray.length);
		}
	}

	// Return the element at the beginning of our list. The Vector
	// is not modified in any way. Returns null if there are no
	// items in the Vector.
	public final synchronized Object first()
	{
		return(this.elementCount > 0 ?
		  this.elementData[0] : null);
	}

	// Return the element at the end of our list. The Vector
	// is not modified in any way. Returns null if there are no
	// items in the Vector.
	public final synchronized Object last()
	{
		return(this.elementCount > 0 ?
		  this.elementData[this.elementCount - 1] : null);
	}

	public synchronized void sort(int start, int end,
	  JCSortable sortable, int[] sortedArray)
	{
		// JCHeapSort is created on first use unless a sort algorithm has been set.
		if (this.sortAlgorithm == null)
		{
			this.sortAlgorithm = new JCHeapSort();
		}

		this.sortAlgorithm.b(this.elementData, start, end,
		  this.elementCount, sortable, sortedArray);
	}

	public synchronized void sort(int start, int end,
	  JCSortable sortable)
	{
		sort(start, end, sortable, null);
	}

	public synchronized void sort(JCSortable sortable)
	{
		// On an empty vector, end is -1.
		sort(0, size() - 1, sortable);
	}

	public void setSortAlgorithm(
	  JCSortAlgorithm sortAlgorithm)
	{
		this.sortAlgorithm = sortAlgorithm;
	}

	public JCSortAlgorithm getSortAlgorithm()
	{
		return(this.sortAlgorithm);
	}
}
