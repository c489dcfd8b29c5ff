/*
 * Runs a one-shot background thread that either loads usage counts from the private file
 * Statistic.pa into DATA.Statistic or saves them there, rebuilding the favourites after either.
 * The constructor starts the thread, so creating the object is the whole call. Any exception in
 * run is swallowed, so a missing or unreadable file leaves the current counts as they were.
 */
package ru.dralania.pa;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class StatisticManager extends Thread {
	public static final int READ = 1;
	public static final int WRITE = 2;
	
	private int action;
	
	public StatisticManager(int _action)
	{
		setName("Statistic Manager Thread");
		action = _action;
		start();
	}
	
	@Override
	public void run() {
		try {
			switch(action)
			{
			case READ:
				// The people list is rendered before the read, so it appears even when the file is
				// missing or bad.
				DATA.RenderListPeoples();
				ReadSettings();
				break;
			case WRITE:
				// One save at a time, and no count changes while the map is saved and sorted.
				synchronized (Statistic.class) {
					WriteSettings();
					Statistic.RenderFavorites();
				}
				break;
			}
		} catch (Exception e) {}
	}
		
	@SuppressWarnings("deprecation")
	private void WriteSettings() throws Exception
	{
		JSONObject obj = new JSONObject();
		// The counts are wrapped under the "statistic" key, which UpdateSettings reads back.
		obj.put("statistic", new JSONObject(DATA.Statistic));
		String Output = obj.toString();
		// MODE_PRIVATE replaces any earlier contents of the file.
		FileOutputStream fOut = GUI.Act.openFileOutput("Statistic.pa",Context.MODE_PRIVATE);
		OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		osw.write(Output);
		osw.flush();
		osw.close();
	}
	
	private void ReadSettings() throws Exception
	{		
		FileInputStream fIn = GUI.Act.openFileInput("Statistic.pa");
		InputStreamReader isr = new InputStreamReader(fIn);
	    // Read to the end, at most 20*1024 = 20480 chars a call.
	    char[] inputBuffer = new char[20*1024];
	    StringBuilder readString = new StringBuilder();
	    try {
	    	for(int n; (n = isr.read(inputBuffer))!=-1;) readString.append(inputBuffer, 0, n);
	    } finally {
	    	isr.close();
	    }
	    UpdateSettings(readString.toString());
	}
	
	@SuppressWarnings("unchecked")
	private void UpdateSettings(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		// A file without the "statistic" key leaves DATA.Statistic untouched; getInt throws on a
		// value that is not a number, which ends the load.
		if(obj.has("statistic")){
			JSONObject statObj = obj.getJSONObject("statistic");
			Iterator<String> nameItr = statObj.keys();
			String name;
	        Map<String, Integer> outMap = new HashMap<String, Integer>();
	        while(nameItr.hasNext()) {
	            name = nameItr.next();
	            outMap.put(name, statObj.getInt(name));
	        }
	        // The new map replaces DATA.Statistic in one assignment, so readers never see a
	        // half-filled map.
	        DATA.Statistic = (HashMap<String, Integer>) outMap;
	        Statistic.RenderFavorites();
		}
	}
}
