/*
 * Counts how often each number is used in the shared DATA.Statistic map and derives the favourites
 * list, DATA.listFavorites, from those counts. Both methods lock the class, and StatisticManager
 * takes the same lock while it saves, so counts cannot change during a save or a sort.
 */
package ru.dralania.pa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Statistic {
	
	public static synchronized void incForNumber(String numb) {
		// A number not yet in the map starts at 1; every call then starts a thread that saves the
		// map and rebuilds the favourites.
		if(DATA.Statistic.get(numb)!=null)
			DATA.Statistic.put(numb, DATA.Statistic.get(numb)+1);
		else
			DATA.Statistic.put(numb, 1);
		new StatisticManager(StatisticManager.WRITE);
	}
	
	public static synchronized void RenderFavorites(){
		ValueComparator comparator =  new ValueComparator(DATA.Statistic);
	    TreeMap<String,Integer> sorted_map = new TreeMap<String,Integer>(comparator);
	    sorted_map.putAll(DATA.Statistic);
		List<String> numbers = new ArrayList<String>();
		int numbersCounter = 0;
		// The TreeMap iterates in the order set by ValueComparator over the counts, and the loop
		// stops after DATA.StatisticCount entries.
		for(Map.Entry<String,Integer> e : sorted_map.entrySet()){
			numbers.add(e.getKey());
			numbersCounter++;
			if(numbersCounter==DATA.StatisticCount) break;
		}
		DATA.listFavorites = numbers;
	}
}
