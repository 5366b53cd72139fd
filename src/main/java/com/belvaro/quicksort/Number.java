/*
 * Holds an int with its index; instances order by value alone, and ties compare equal.
 */
package com.belvaro.quicksort;

public class Number implements Comparable{
	
	public int index;
	public int value;
	
	@Override
	public int compareTo(Object arg0) {
		Number f=(Number)arg0;
		
		return value > f.value ? 1 : (value < f.value ? -1 : 0 );
	}
	
	

}
