/*
 * Gives a TreeMap its order over statistic keys by looking up each key's count in the shared map.
 */
package ru.dralania.pa;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders numbers by their count in the statistic, highest first. Equal counts are ordered by the
 * number itself, so the TreeMap keeps every number.
 */
public class ValueComparator implements Comparator<String> {
	private Map<String,Integer> base;

	public ValueComparator(Map<String,Integer> _base){
		base = _base;
	}

	public int compare(String a, String b) {
		// Every compared key must be in base, or unboxing its null count throws; with a=3 and b=5
		// the result is positive, so b comes first.
		int byCount = base.get(b).compareTo(base.get(a));
		return byCount!=0 ? byCount : a.compareTo(b);
	}
}
