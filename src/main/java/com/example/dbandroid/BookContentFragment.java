/*
 * Shows a grid of items fetched from a SOAP web service, plus a list of classifies that filters
 * it. On create, a progress dialog is shown while LoadDataAsyncTask calls the service with
 * enterIndex in the background and fills itemList and classifies from the XML it returns.
 * onPostExecute then binds the adapters to the grid and list views, so it relies on onCreateView
 * having found those views first. Picking a classify, or pulling to refresh, queries again and
 * replaces itemList's contents in place so the grid adapter sees the change. Tapping a grid item
 * opens ImageSwitcherClass with that item's fields.
 */
package com.example.dbandroid;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.entity.ALLVARIABLE;
import com.example.gallery.ImageSwitcherClass;
import com.example.util.CustomProgressDialog;
import com.example.util.DbAndroidTool;
import com.example.util.ListAdapter;
import com.example.util.LoadImagesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookContentFragment extends Fragment{
	/**
	 * The background load replaces this reference before any adapter exists. Every later update
	 * clears and refills the same list, because saItem is built on it.
	 */
	private ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
	private GridView gridview;
	/**
	 * Filled from the first response. Its order matches the rows of the list view, so a row
	 * position indexes it directly.
	 */
	private String[] classifies = {};
	protected String  type = ALLVARIABLE.getBtype();
	private int     num=ALLVARIABLE.getNum();
	private String  enterIndex=ALLVARIABLE.getEnterindex();
	private String  selIndexByClassify=ALLVARIABLE.getSelindexbyclassify();
	private ListAdapter adapter;
	private CustomProgressDialog dialog;
	private LoadDataAsyncTask mLoadDataAsyncTask;
	/**
	 * Index of the chosen classify. It stays -1 until a row is tapped.
	 */
	private int nposition=-1;
	private SwipeRefreshLayout mSwipeLayout;
	private ListView listView;
	private ArrayAdapter<HashMap<String, Object>> saItem;
	private static final  int REFRESH_COMPLETE = 0X110;
	public SwipeRefreshLayout.OnRefreshListener refresh = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// Nothing is loaded here. The load runs in handleMessage once REFRESH_COMPLETE arrives
			// 1000 ms later.
			mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
			
		}
	};
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				try{
					String xmlStr = null;
					ArrayList<HashMap<String, Object>> mlist = null;
			   		// Both -1 (nothing picked) and 0 (the first row) query enterIndex with no
			   		// classify. For example, 2 sends classifies[2] with selIndexByClassify.
			   		if(nposition<1){
			   			xmlStr = DbAndroidTool.returnSoapObject(enterIndex, type, num, null);
			   			
			   		}else{
			   			// 得到 发送分类
			   			String classify=classifies[nposition];
			   			// 发送WEBSERVICE
			   			xmlStr = DbAndroidTool.returnSoapObject(selIndexByClassify, type, num, classify);	
				   		}
			   		try{
			   			mlist =DbAndroidTool.returnGridview(xmlStr);
			   			// itemList stays empty if the first load failed, and a refresh fills it.
			   			if(itemList!=null){
				   			itemList.clear();
				   			itemList.addAll(mlist);
				   			saItem.notifyDataSetChanged();
				   		}	
			   		}catch (Exception e) {
			   			e.printStackTrace();
						}
	   			}catch(Exception e){}
				// Sits outside both try blocks, so the refresh spinner stops even when the load
				// threw.
				mSwipeLayout.setRefreshing(false);
			}

		};
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDatas();
		
	}

	private void initDatas() {
		dialog = new CustomProgressDialog(getActivity(), "正在加载中",R.anim.loading);
		dialog.show();
		mLoadDataAsyncTask = new LoadDataAsyncTask();
		mLoadDataAsyncTask.execute();
	}

	// 初始化 adapter
	public void iniAdapater(){
		// init gridview
		saItem = new LoadImagesAdapter(getActivity(), itemList, gridview); 
		gridview.setAdapter(saItem);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {		

				// arg2 indexes itemList directly, because saItem is built on that same list.
				Map<String, Object> item = itemList.get(arg2);
				Bundle bundle = new Bundle();
				// The cast requires ItemPaperId to hold an Integer; any other type throws
				// ClassCastException here.
				bundle.putInt("paperid", (Integer) item.get("ItemPaperId"));
				bundle.putString("tbname", (String) item.get("dbname"));
				bundle.putString("type", type);
				bundle.putString("papername", (String) item.get("papername"));
				bundle.putString("updateTime", (String) item.get("ItemTime"));
				bundle.putString("picUrl", (String)item.get("picUrl"));
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ImageSwitcherClass.class);
				startActivity(intent);
				
			}
		});
		// init adapter
		adapter = new ListAdapter(getActivity(), classifies);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
					// Kept so that a later pull-to-refresh repeats this same classify.
					nposition=position;
					adapter.changeSelected(position,adapter);			
		    		String xmlStr = null;
		    		ArrayList<HashMap<String, Object>> mList = null;
		    		if(position==0){
		    			xmlStr = DbAndroidTool.returnSoapObject(enterIndex, type, num, null);
		    			
		    		}else{
		    			// 得到 发送分类
		    			String classify=classifies[position];
		    			// 发送WEBSERVICE
		    			xmlStr = DbAndroidTool.returnSoapObject(selIndexByClassify, type, num, classify);	
			    		}
		    		try{
			    		// The list is cleared before the parse. If returnGridview throws, the
			    		// catch notifies the adapter and the grid redraws empty.
			    		itemList.clear();
			    		mList =DbAndroidTool.returnGridview(xmlStr);
			    		itemList.addAll(mList);
			    		saItem.notifyDataSetChanged();	
			    		// Reached only when the parse succeeded but returned no items.
			    		if(itemList.size()==0){
			    			Toast.makeText(getActivity(), "此分类暂无数据",Toast.LENGTH_LONG).show();
			    		}
		    		}catch (Exception e) {
		    			saItem.notifyDataSetChanged();
		    			e.printStackTrace();
					}
					
		 }
		});listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int position, long arg3) {
                    // Moving the selection, for example by keys, highlights the row the same way a
                    // tap does.
                    adapter.changeSelected(position,adapter);
              }

              @Override
              public void onNothingSelected(AdapterView<?> arg0) {
              }
          });

	}
		// 异步加载
	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void>{
			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread and touches no views. It only assigns itemList and
				// classifies.
				generateTimeConsumingDatas();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread after the load, so the adapters wrap the lists that the
				// background step just filled.
				iniAdapater();
				dialog.dismiss();
			}
	  }

	@Override
	public void onDestroy() {
		// A load still running is dropped, as its screen is gone.
		mLoadDataAsyncTask.cancel(true);
		dialog.dismiss();
		super.onDestroy();
	}
		// 加载双方所需的 xmlsstr 
	private void generateTimeConsumingDatas(){
		String xmlStr = null;	
		try{
			// Items and classifies both come from this one response.
			xmlStr = DbAndroidTool.returnSoapObject(enterIndex, type, num, null);
			try{
				itemList =DbAndroidTool.returnGridview(xmlStr);
				classifies=DbAndroidTool.returnClassifies(xmlStr);
			}catch (Exception e) {
				e.printStackTrace();}
		}catch(Exception e){}
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_center_book,
				container,false);
		
		gridview = (GridView)view.findViewById(R.id.GridView);
		
		listView = (ListView) view.findViewById(R.id.lv);
		mSwipeLayout=(SwipeRefreshLayout)view.findViewById(R.id.id_swipe_ly_book);
        mSwipeLayout.setOnRefreshListener(refresh);
        // The refresh spinner cycles through these four colours.
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);
		return view;
	}
	


}
