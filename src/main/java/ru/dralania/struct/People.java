/*
 * Holds one contact's name and its list of numbers.
 */
package ru.dralania.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact of the phone book: its name and all of its numbers as written there.
 */
public class People {
	public String name;
	public List<String> numbers = new ArrayList<String>();

	/**
	 * Номера контакта в виде массива для окна выбора номера
	 */
	public String[] getStringOfNumbers(){
		// The array is freshly made here, so edits to it never reach numbers.
		return numbers.toArray(new String[numbers.size()]);
	}
}
