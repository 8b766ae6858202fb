/*
 * Sorts a Vector in place by the value at column key of each row, via a recursive quicksort that
 * partitions around the first element into two new Vectors. sort first prepends each row's
 * original index, so quickSort reads column key+1; afterwards it strips that index and returns a
 * map from old to new positions. The order field, set by sort, makes quickSort use isGreater or
 * isLess. If any element is a non-null non-Vector, such elements are compared as themselves and
 * null is returned.
 */
package jclass.util;

import java.util.Date;
import java.util.Vector;

 // this class sorts Vector of Vector. sort method arranges the rows based on
 // the column provided depending on ascending/descending order.

public class JCqsort
{
	  private Vector v;
	  private int order;

	  private JCSortInterface comparator;

	  public static final int ASCENDING = 0;
	  public static final int DESCENDING = 1;

	  public JCqsort (Vector v, JCSortInterface comparator)
	  {
		    this.v = v;
			this.comparator = comparator;
	  }


	  // For normal purpose (when we don't specify the order), we set it to ascending

	  public int[] sort(int key)
	  {
	  	return sort(key, ASCENDING);
	  }


	  public int getOrder()
	  {
	  	return(order);
	  }


	  // set some parameters, and begin to sort
	  public int[] sort(int key, int order)
	  {  		
	    this.order = order;
	    boolean hasVectors = true;
	   
	    for(int i = 0; i < v.size(); i++)
	    {
	      // Insert the original index of each row as its first element
	      Object obj = v.elementAt(i);
	      if (obj != null && !(obj instanceof Vector))
	      {
	      	hasVectors = false;
	      }
	      else
	      {
	      	Vector row = (Vector) obj;
		      if (row == null)
		      {
		      	// A null row becomes an empty Vector so it can carry its index; it then sorts with
		      	// a null key.
		      	v.setElementAt((row = new Vector()), i);
		      }	
		      row.insertElementAt (new Integer(i),0);
	      }
	    }

	    quickSort (v, key+1);   // key+1: skip the inserted index

	    if (!hasVectors)
	    {
	    	// Take the inserted index out of the rows that got one.
	    	for(int i = 0; i < v.size(); i++)
	    	{
	    		if (v.elementAt(i) instanceof Vector)
	    		{
	    			((Vector) v.elementAt(i)).removeElementAt(0);
	    		}
	    	}
	    	// No map is built when some element is not a Vector, since such elements carry no
	    	// original index.
	    	return(null);
	    }

	    int[] sortMap = new int[v.size()];
	    for(int i = 0; i < v.size(); i++ )
	    {
	      Vector oldV = (Vector) v.elementAt(i);
	      // sortMap[original index] = new position: keys 3, 1, 2 sorted ascending end as rows 1,
	      // 2, 0, giving [2, 0, 1].
	      sortMap[((Integer)oldV.elementAt(0)).
	        intValue()] = i;
	      oldV.removeElementAt(0);
	    }
	    
	    return(sortMap);
	  }

	  public static boolean isGreater(Object obj1, Object obj2,
	    JCSortInterface comparator)
	  {
	  	// Null ranks below any non-null value and two nulls are not greater; with the partition
	  	// rule this puts null keys first in both orders.
	  	if (obj1 == null && obj2 == null)
	  	{
	  		return(false);
	  	}
	  	else if (obj1 == null && obj2 != null)
	  	{
	  		return(false);
	  	}
	  	else if (obj1 != null && obj2 == null)
	  	{
	  		return(true);
	  	}
	  	
	  	if (comparator != null)
	  	{
	  		return(comparator.b(obj1, obj2));
    }
	  	
      if (obj1 instanceof String && obj2 instanceof String)
      {
      	return(((String)obj1).compareTo((String)obj2) > 0 ? true : false);
      }
      else if (obj1 instanceof Number && obj2 instanceof Number)
      {
      	return(((Number)obj1).doubleValue() > ((Number)obj2).doubleValue() ? true : false);
      }
      else if (obj1 instanceof Date && obj2 instanceof Date)
      {
      	return(((Date)obj1).getTime() > ((Date)obj2).getTime() ? true : false);
      }
      else if (obj1 instanceof JCString && obj2 instanceof JCString)
      {
      	return(((JCString)obj1).j().compareTo(
			    ((JCString)obj2).j()) > 0 ? true : false);
      }
      else
      {
      	try
      	{
      		return(obj1.toString().compareTo(obj2.toString()) > 0 ? true : false);
      	}
      	catch (Exception e)
      	{
      		return(true);
      	}
      }
      
	  }
	  
	  public static boolean isLess(Object obj1, Object obj2, JCSortInterface comparator)
	  {
	  	if (obj1 == null && obj2 == null)
	  	{
	  		return(false);
	  	}
	  	else if (obj1 == null && obj2 != null)
	  	{
	  		return(false);
	  	}
	  	else if (obj1 != null && obj2 == null)
	  	{
	  		// A non-null value counts as less than null here, unlike isGreater where it counts as
	  		// greater.
	  		return(true);
	  	}
	  	if (comparator != null)
	  	{
	  		// Arguments are passed reversed, so with a comparator set isLess(a, b) gives what
	  		// isGreater(b, a) gives.
	  		return(comparator.b(obj2, obj1));
	  	}
      if (obj1 instanceof String && obj2 instanceof String)
      {
      	return(((String)obj1).compareTo((String)obj2) < 0 ? true : false);
      }
      else if (obj1 instanceof Number && obj2 instanceof Number)
      {
      	return(((Number)obj1).doubleValue() < ((Number)obj2).doubleValue() ? true : false);
      }
      else if (obj1 instanceof Date && obj2 instanceof Date)
      {
      	return(((Date)obj1).getTime() < ((Date)obj2).getTime() ? true : false);
      }
      else if (obj1 instanceof JCString && obj2 instanceof JCString)
      {
      	return(((JCString)obj1).j().compareTo(
			    ((JCString)obj2).j()) < 0 ? true : false);
      }
      else
      {
      	try
      	{
      		return(obj1.toString().compareTo(obj2.toString()) < 0 ? true : false);
      	}
      	catch (Exception e)
      	{
      		return(true);
      	}
      }
	  }

	  // This is quick sorting algorithm with the first element as pivot. depending on the
	  // order, certain function is called to split the remaining elements around the pivot.
	  
	  private void quickSort( Vector v, int key )
	  {
	    if (v.size() < 2)
	    	return;
	    Vector vLeft = new Vector ();
	    Vector vRight = new Vector ();
	    // For a row, the pivot key is the value at column key, or null when the row is too short.
	    Object pivotKey = v.elementAt(0);
	    if (pivotKey instanceof Vector)
	    {
	    	Vector tmp = (Vector) pivotKey;
	    	if (key < tmp.size())
	       pivotKey = tmp.elementAt(key);
	    	else
	       pivotKey = null;
	    }

	    for(int i =1; i < v.size(); i++)
	    {
	      	Object other = v.elementAt(i);
	        if (v.elementAt(i) instanceof Vector)
	        {
	        	Vector tmp = (Vector) other;
	        	if (key < tmp.size())
	        	{
	        		other = tmp.elementAt(key);
	        	}
	        	else
	        	{
	        		other = null;
	        	}	        	
	        }
	        // Keys equal to the pivot go left. Ascending sends larger keys right, descending sends
	        // smaller keys right, so the right side always follows the pivot.
	        if (order == ASCENDING)
	        {
	      	if (isGreater(other, pivotKey, comparator))
	      	{
	          vRight.addElement(v.elementAt(i));
	      	}
	      	else
	      	{
	          vLeft.addElement (v.elementAt(i)); // add them to the left array
	      	}
	        }
	        else
	        {
	        	if (isLess(other, pivotKey, comparator))
	        	{
	        	  vRight.addElement(v.elementAt(i));
	        	}
	        	else
	        	{
	        		vLeft.addElement (v.elementAt(i));
	        	}
	        }
	    }
	    // Sort the two subarrays
	    quickSort (vLeft, key);
	    quickSort (vRight, key);
	    // Appending the pivot after the sorted left side places it between the two parts.
	    vLeft.addElement(v.elementAt(0));
	    // Concatenate the sorted subarrays
	    concat (v, vLeft, vRight);
	  }

	  private void concat(Vector v, Vector v1, Vector v2)
	  {
	    // Clearing and refilling v keeps the caller's Vector object, so the top-level call sorts
	    // the passed Vector in place.
	    v.removeAllElements();
	    for(int i =0; i < v1.size();i++)
	    {
	        v.addElement (v1.elementAt(i));
	    }
	    for(int i =0; i < v2.size();i++)
	    {
	        v.addElement (v2.elementAt(i));
	    }
	  }
}
