/*
 * Reads provinces and their cities from an asset into two parallel lists, shows the provinces,
 * then on a tap swaps the whole content view to that province's cities. Tapping a city returns it
 * as the cityname extra with RESULT_OK and finishes. Back from the city list rebuilds the province
 * list instead of leaving.
 */
package com.prinodor.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prinodor.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择城市: 先选省, 再选市, 返回 cityname. 数据在 assets/province_city.txt, 每行 "省:市,市,..."
 */
public class provinceList extends Activity {

	/**
	 * Kept index-aligned with mCities: entry i there holds the cities of province i, which is how
	 * a tapped province row finds its cities.
	 */
	private final List<String> mProvinces = new ArrayList<String>();
	private final List<List<String>> mCities = new ArrayList<List<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open("province_city.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(":");
				// Lines without exactly one colon are skipped, e.g. "A:x,y" adds province A with
				// cities x and y, while "A" or "A:x:y" adds nothing.
				if (parts.length == 2) {
					mProvinces.add(parts[0]);
					mCities.add(Arrays.asList(parts[1].split(",")));
				}
			}
			reader.close();
		} catch (IOException e) {
			// On a read error the lists keep whatever lines came before it and the screen still
			// opens.
			e.printStackTrace();
		}
		showProvinces();
	}

	private void showProvinces() {
		showList(R.layout.activity_provincelist, R.id.listview_province, mProvinces)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						showCities(mCities.get(position));
					}
				});
	}

	private void showCities(final List<String> cities) {
		showList(R.layout.activity_citylist, R.id.listview_city, cities)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						setResult(RESULT_OK, new Intent().putExtra("cityname", cities.get(position)));
						finish();
					}
				});
	}

	/**
	 * Calls setContentView every time, so each switch replaces the previous list's layout and
	 * listener.
	 */
	private ListView showList(int layout, int listId, List<String> items) {
		setContentView(layout);
		ListView listView = (ListView) findViewById(listId);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		return listView;
	}

	/**
	 * The city list's id is only found while its layout is the content view, which tells the two
	 * screens apart.
	 */
	@Override
	public void onBackPressed() {
		// 在城市列表时返回省份列表
		if (findViewById(R.id.listview_city) != null) {
			showProvinces();
		} else {
			super.onBackPressed();
		}
	}
}
