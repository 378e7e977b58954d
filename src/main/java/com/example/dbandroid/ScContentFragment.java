/*
 * Lists the logged-in user's saved collection entries in a picture grid, with a radio group that
 * switches between two lists fetched through DbAndroidTool.rtCollection. onCreateView reads the
 * username from the "config" preferences, loads the first list and calls gridviewMethod, which
 * binds one SimpleAdapter to itemList and wires the grid's tap and long-press handlers. The radio
 * listener refills that same list object in place, so the one adapter stays valid across tab
 * switches. A long press confirms and then sends a delete request carrying the current type, and a
 * tap opens ImageSwitcherClass with the entry's fields.
 */
package com.example.dbandroid;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.entity.ALLVARIABLE;
import com.example.gallery.ImageSwitcherClass;
import com.example.util.DbAndroidTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ScContentFragment extends Fragment {
	private View view;
	// 从服务器查询的列表
	private ArrayList<HashMap<String, Object>> itemList = null;
	/**
	 * Created once in gridviewMethod over itemList; later changes to the list reach the grid only
	 * through notifyDataSetChanged on this adapter.
	 */
	private SimpleAdapter saItem;
	private String uname = "";
	/**
	 * SOAP method name for the delete request, read once from ALLVARIABLE when the fragment is
	 * built.
	 */
	private String delOneCollection = ALLVARIABLE.getDelonecollection();
	/**
	 * Static, so getType() returns the tab last chosen in any instance, and deletes send it as
	 * arg3. onCreateView sets it to "paper" to match the list that it loads first.
	 */
	private static String type = "paper";

	public static String getType() {
		return type;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.common_center_sc, container, false);

		// 取得SharedPreferences对象
		SharedPreferences sharedPre = getActivity().getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		uname = sharedPre.getString("username", "");
		type = "paper";
		// With no saved username the grid is never set up, so itemList and saItem stay null. The
		// radio listener checks uname before touching either.
		if (uname == null || uname.equals("")) {
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
		} else {
			// The two arguments pick which server list to load; the radio listener passes the same
			// pair for the paper tab, so the first screen matches that tab.
			itemList = DbAndroidTool.rtCollection("Papers", "Paper", uname);
			gridviewMethod();
		}

		RadioGroup myTabRg = (RadioGroup) view.findViewById(R.id.sc_radioGroup);
		myTabRg.setOnCheckedChangeListener(oc);
		return view;
	}

	public RadioGroup.OnCheckedChangeListener oc = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (uname.equals("") || uname == null) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();

			} else {
				ArrayList<HashMap<String, Object>> mList = null;
				// Cleared and refilled rather than reassigned, because saItem holds this exact
				// list object; a new list would leave the grid showing the old rows.
				itemList.clear();
				// Only the two known tab ids set type and fetch a list, so later deletes and taps
				// use the tab shown.
				switch (checkedId) {
				case R.id.sc_paper:
					type = "paper";
					mList = DbAndroidTool.rtCollection("Papers", "Paper",
							uname);
					break;
				case R.id.sc_mgz:
					type = "mgz";
					mList = DbAndroidTool.rtCollection("Mazs", "Mgz", uname);
					break;
				default:
					break;
				}

				itemList.addAll(mList);
				saItem.notifyDataSetChanged();
			}
		}
	};

	// 图片表格
	public void gridviewMethod() {
		GridView gridview = (GridView) view.findViewById(R.id.SC_GridView);
		// 创建SimpleAdapter适配器将数据绑定到item显示控件上
		saItem = new SimpleAdapter(getActivity(), itemList,
				R.layout.gridview_item, new String[] { "ItemImage",
						"papername", "ItemTime" }, new int[] { R.id.ItemImage,
						R.id.ItemText, R.id.ItemTime });

		saItem.setViewBinder(new SimpleAdapter.ViewBinder() {// 适配器对图片进行转换使其显示图片
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Returns true only for a Bitmap headed into an ImageView; returning false lets
				// SimpleAdapter's default binding fill the text fields.
				if (view instanceof ImageView & data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					Bitmap bm = (Bitmap) data;
					iv.setImageBitmap(bm);
					return true;
				} else
					return false;
			}
		});
		gridview.setAdapter(saItem);
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				new AlertDialog.Builder(getActivity())
						.setTitle("系统提示")// 设置对话框标题
						// 设置显示的内容
						.setMessage(
								"是否删除"
										+ itemList.get(position).get("papername")
										+ "记录")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {// 添加确定按钮
									public void onClick(DialogInterface dialog,
											int which) {// 确定按钮的响应事件
										Map<String, Object> item = itemList
												.get(position);
										SoapObject object = new SoapObject(
												"http://service.example/",
												delOneCollection);
										// The server reads the parameters by position: entry id,
										// user, the item's ItemPaperId, then the current tab type.
										object.addProperty("arg0",
												item.get("ItemId"));
										object.addProperty("arg1", uname);
										object.addProperty("arg2",
												item.get("ItemPaperId"));
										object.addProperty("arg3", type);
										String result = DbAndroidTool
												.webServiceXmlStr(object);
										// Any reply other than "Success" leaves the row in place
										// and shows no message.
										if (result.equals("Success")) {
											itemList.remove(position);
											saItem.notifyDataSetChanged();
											Toast.makeText(getActivity(),
													"删除成功！！", Toast.LENGTH_LONG).show();
										}
									}

								})
						.setNegativeButton("返回",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										Log.i("alertdialog", " 取消操作!");
									}
								}).show();
				// Returning true consumes the long press, so the tap listener below does not also
				// open the viewer.
				return true;
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击图片监听事件 跳转到图片查看查看页面
				Map<String, Object> item = itemList.get(position);

				Bundle bundle = new Bundle();
				// ItemPaperId must be stored as an Integer in the row map, or this cast throws.
				bundle.putInt("paperid", (Integer) item.get("ItemPaperId"));
				bundle.putString("tbname", (String) item.get("dbname"));
				bundle.putString("type", type);
				bundle.putString("papername", (String) item.get("papername"));
				bundle.putString("updateTime", (String) item.get("ItemTime"));
				bundle.putString("picUrl", (String) item.get("picUrl"));

				// ImageSwitcherClass reads these same Bundle keys in its onCreate.
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ImageSwitcherClass.class);
				startActivity(intent);
			}

		});
	}
}
