/*
 * Shows the rows that a web service operation returns in a grid backed by itemList through a
 * LoadImagesAdapter, and opens the detail screen for the row tapped. onCreate reads the kind from
 * the extra searchPage into type. The search button calls showItems with the search operation, the
 * kind and the trimmed word, and subclasses may call showItems with other operations and
 * arguments. showItems refills itemList in place and notifies saItem, so onCreate must build the
 * adapter before any call.
 */
package com.example.dbandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.example.entity.ALLVARIABLE;
import com.example.gallery.ImageSwitcherClass;
import com.example.util.DbAndroidTool;
import com.example.util.LoadImagesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.DocumentException;
import org.ksoap2.serialization.SoapObject;

/**
 * Finds the items of the kind given in the extra searchPage whose name holds a word, and opens
 * the one tapped.
 */
public class SearchActivity extends Activity {
	/**
	 * This field is protected so that a subclass can replace the kind after onCreate. The click
	 * listener reads it at tap time, so it passes the later value.
	 */
	protected String type;
	/**
	 * The adapter holds this very list, so it is cleared and refilled but never replaced.
	 */
	private final ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
	private LoadImagesAdapter saItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		type = getIntent().getStringExtra("searchPage");
		GridView gridview = (GridView) findViewById(R.id.search_grid);
		saItem = new LoadImagesAdapter(this, itemList, gridview);
		gridview.setAdapter(saItem);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same extras as the tabs' grids pass.
				Map<String, Object> item = itemList.get(position);
				Bundle bundle = new Bundle();
				// The cast holds for rows parsed by DbAndroidTool.returnGridview, which stores
				// ItemPaperId as an Integer.
				bundle.putInt("paperid", (Integer) item.get("ItemPaperId"));
				bundle.putString("tbname", (String) item.get("dbname"));
				bundle.putString("type", type);
				bundle.putString("papername", (String) item.get("papername"));
				bundle.putString("updateTime", (String) item.get("ItemTime"));
				bundle.putString("picUrl", (String) item.get("picUrl"));
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(SearchActivity.this, ImageSwitcherClass.class);
				startActivity(intent);
			}
		});
		final EditText searchText = (EditText) findViewById(R.id.searchText);
		findViewById(R.id.searchbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String word = searchText.getText().toString().trim();
				// A blank word, after trimming, only shows a toast and sends no request.
				if (word.equals("")) {
					Toast.makeText(SearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				} else {
					showItems(ALLVARIABLE.getSearch(), type, word);
				}
			}
		});
	}

	/** Shows the items that the operation replies for arg0 and arg1. */
	protected void showItems(String operation, String arg0, String arg1) {
		SoapObject object = new SoapObject(ALLVARIABLE.getNamespace(), operation);
		object.addProperty("arg0", arg0);
		object.addProperty("arg1", arg1);
		// The list is cleared before the call. If the service can't be reached, webServiceXmlStr
		// returns "", parsing that throws DocumentException, and the grid ends up empty instead of
		// keeping the old results.
		itemList.clear();
		try {
			itemList.addAll(DbAndroidTool.returnGridview(DbAndroidTool.webServiceXmlStr(object)));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		saItem.notifyDataSetChanged();
	}
}
