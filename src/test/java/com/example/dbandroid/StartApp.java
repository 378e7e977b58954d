package com.example.dbandroid;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

/**
 * The start, kept out of the default test run: launches MainActivity under Robolectric against
 * the stand-in server on this machine and prints what its first screen shows.
 */
public class StartApp extends WithService {

	@Test
	public void start() {
		MainActivity main = start(MainActivity.class, null);
		String[] bars = { "paper", "mgz", "book", "sc", "set" };
		int[] tops = { R.id.papertop, R.id.mgztop, R.id.booktop, R.id.sctop, R.id.settop };
		for (int i = 0; i < tops.length; i++) {
			if (main.findViewById(tops[i]).getVisibility() == View.VISIBLE) {
				System.out.println("Top bar showing: " + bars[i]);
			}
		}
		GridView grid = main.findViewById(R.id.GridView);
		for (int i = 0; i < grid.getCount(); i++) {
			Map<?, ?> item = (Map<?, ?>) grid.getItemAtPosition(i);
			System.out.println("Item: " + item.get("papername") + " " + item.get("ItemTime") + " " + item.get("picUrl"));
		}
		ListView classifies = main.findViewById(R.id.lv);
		for (int i = 0; i < classifies.getCount(); i++) {
			System.out.println("Classify: " + classifies.getItemAtPosition(i));
		}
	}
}
