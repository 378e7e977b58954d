/*
 * Shows one collected item's pictures full screen and lets the user collect or uncollect it.
 * onCreate takes the item's fields from the Intent extras, asks the server for picture data
 * through selAppPaperPic, parses the XML reply with dom4j and hands the picture URLs to a
 * UrlPagerAdapter inside a GalleryViewPager. paperIsSc is the shared collection state: zero means
 * not collected, any other value is the id that the delete request sends. onClick's collect and
 * delete branches update paperIsSc and the scButton icon together, and a second button opens
 * ReviewPaperActivity with the name and type.
 */
package com.example.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dbandroid.R;
import com.example.dbandroid.ReviewPaperActivity;
import com.example.util.DbAndroidTool;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.ksoap2.serialization.SoapObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

@SuppressLint("CutPasteId")
public class ImageSwitcherClass extends Activity implements View.OnClickListener {

	private GalleryViewPager mViewPager;
	/**
	 * Holds only the onCreate request; the two onClick branches build their own local SoapObject
	 * under the same name.
	 */
	private SoapObject object = null;
	private int paperid;
	private String tbname;
	private String type;
	private String papername;
	private String updateTime;
	private String picUrl;
	// 图片地址
	private String[] urls = {};
	/**
	 * Assigned inside onCreate's parsing block; onClick swaps its top icon between ysc (collected)
	 * and wsc (not collected).
	 */
	private TextView scButton;
	private String uname;
	/**
	 * Zero means not collected; a nonzero value is the collection id sent as arg0 when deleting.
	 */
	private int paperIsSc;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_imageswitch);

		Intent it = this.getIntent();
		Bundle bd = it.getExtras();

		// 取得SharedPreferences对象
		SharedPreferences sharedPre = this.getSharedPreferences("config",
				MODE_PRIVATE);
		uname = sharedPre.getString("username", "");

		// Keys match what ScContentFragment puts in the Bundle when a grid item is tapped.
		paperid = bd.getInt("paperid");
		tbname = bd.getString("tbname");
		type = bd.getString("type");
		papername = bd.getString("papername");
		updateTime = bd.getString("updateTime");
		picUrl = bd.getString("picUrl");

		// 访问服务端
		object = new SoapObject("http://service.example/", "selAppPaperPic");
		// Parameters go by position: paper id, table name, type, then the username, which is ""
		// when nobody is logged in.
		object.addProperty("arg0", paperid);
		object.addProperty("arg1", tbname);
		object.addProperty("arg2", type);
		object.addProperty("arg3", uname);
		String xmlStr = DbAndroidTool.webServiceXmlStr(object);
		// 处理xml文件

		try {
			SAXReader reader = new SAXReader();
			// 不加载外部实体
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document document = reader.read(new StringReader(xmlStr));
			Element node = document.getRootElement();
			paperIsSc = Integer.parseInt(node.element("paperIsSc").getText());
			// The server's name replaces the one from the extras and is what the title and both
			// buttons use from here on.
			papername = node.element("papername").getText();
			scButton = (TextView) findViewById(R.id.scbtn);
			if (paperIsSc != 0) {
				Drawable drawable = getResources().getDrawable(R.drawable.ysc);
				// setCompoundDrawables draws using the drawable's bounds, so without this
				// setBounds call the icon would have zero size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				scButton.setCompoundDrawables(null, drawable, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.wsc);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				scButton.setCompoundDrawables(null, drawable, null, null);
			}
			// 解析服务器返回的图片地址
			List<Element> elements = node.elements("paperPic");
			// One URL per paperPic element, in document order; for example, three elements give
			// urls[0] to urls[2].
			urls = new String[elements.size()];
			for (int i = 0; i < elements.size(); i++) {
				urls[i] = elements.get(i).element("paperPicUrl").getText();
			}

		} catch (DocumentException e) {

		}

		// If parsing threw a DocumentException, urls is still the empty initial array and the
		// pager shows no pages.
		final List<String> items = new ArrayList<String>();
		Collections.addAll(items, urls);

		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
		pagerAdapter
				.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentPosition) {
					}
				});
		TextView tv = (TextView) findViewById(R.id.titleStr);
		tv.setText(papername + " " + updateTime);

		LinearLayout ll = (LinearLayout) findViewById(R.id.xq_tab_menu);
		ll.getBackground().setAlpha(-40);

		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps three pages on each side of the current one loaded, so nearby images are ready
		// before the user swipes to them.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		TextView fhstr = (TextView) findViewById(R.id.xqfhstr);
		ImageButton fhibt = (ImageButton) findViewById(R.id.xqfh);
		// The back text and the back image share one listener, which only finishes the activity.
		fhstr.setOnClickListener(fhmethod);
		fhibt.setOnClickListener(fhmethod);

		// 为按钮添加监听事件
		TextView wqhg = (TextView) findViewById(R.id.wqhg);
		TextView scbtn = (TextView) findViewById(R.id.scbtn);
		
		wqhg.setOnClickListener(this);
		scbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)// 实现onClick事件
	{
		switch (v.getId()) {
		// 获取当前控件的ID
		case R.id.wqhg:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("papername", papername);
			bundle.putString("type", type);
			intent.putExtras(bundle);
			intent.setClass(ImageSwitcherClass.this, ReviewPaperActivity.class);
			startActivity(intent);
			break;

		case R.id.scbtn:
			if (uname.equals("")) {
				Toast.makeText(getApplicationContext(), "请先登录再使用此功能！", Toast.LENGTH_LONG)
						.show();
			} else {
				// 判断是否已经收藏了
				if (paperIsSc != 0) {
					// The stored collection id, the user, the paper id and the type identify which
					// saved entry the server removes.
					SoapObject object = new SoapObject(
							"http://service.example/", "delOneCollection");
					object.addProperty("arg0", paperIsSc);
					object.addProperty("arg1", uname);
					object.addProperty("arg2", paperid);
					object.addProperty("arg3", type);
					String result = DbAndroidTool.webServiceXmlStr(object);
					if (result.equals("Success")) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.wsc);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						scButton.setCompoundDrawables(null, drawable, null, null);
						paperIsSc = 0;
						Toast.makeText(ImageSwitcherClass.this, "已取消收藏", Toast.LENGTH_LONG).show();
					} else {
						// On any reply other than "Success", the collected icon is set again and
						// paperIsSc keeps its id, so the next tap retries the delete.
						Drawable drawable = getResources().getDrawable(
								R.drawable.ysc);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						scButton.setCompoundDrawables(null, drawable, null, null);
					}
				} else {
					// 如果没有收藏
					// 访问服务端
					SoapObject object = new SoapObject("http://service.example/",
							"collection");
					object.addProperty("arg0", uname);
					object.addProperty("arg1", paperid);
					object.addProperty("arg2", papername);
					object.addProperty("arg3", tbname);
					object.addProperty("arg4", picUrl);
					object.addProperty("arg5", type);
					object.addProperty("arg6", updateTime);
					String xmlStr = DbAndroidTool.webServiceXmlStr(object);
					// The reply to "collection" is the new collection id. A nonzero id is stored
					// so the next tap can delete it, and zero or no reply means the server refused.
					if (!xmlStr.equals("") && Integer.parseInt(xmlStr) != 0) {
						paperIsSc = Integer.parseInt(xmlStr);
						Drawable drawable = getResources().getDrawable(R.drawable.ysc);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						scButton.setCompoundDrawables(null, drawable, null, null);
						Toast.makeText(ImageSwitcherClass.this, "收藏成功", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ImageSwitcherClass.this, "服务器出错", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
	}

	// 返回按钮
	public View.OnClickListener fhmethod = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageSwitcherClass.this.finish();

		}
	};

	private AlphaAnimation mShowAnimation = null;
	private AlphaAnimation mHideAnimation = null;

	/**
	 * 设置布局的隐藏动画
	 */
	private void setHideAnimation(View view, int duration) {
		// A null view or a negative duration makes the call do nothing.
		if (null == view || duration < 0) {
			return;
		}

		// Cancels the previous fade before building a new one, so two calls in a row do not leave
		// the older animation running.
		if (null != mHideAnimation) {
			mHideAnimation.cancel();
		}
		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		mHideAnimation.setDuration(duration);
		// 保持动画结束位置
		mHideAnimation.setFillAfter(true);
		view.startAnimation(mHideAnimation);
	}

	/**
	 * 设置布局的显示动画
	 */
	private void setShowAnimation(View view, int duration) {
		if (null == view || duration < 0) {
			return;
		}

		if (null != mShowAnimation) {
			mShowAnimation.cancel();
		}
		// Mirror of setHideAnimation: fades from alpha 0 to 1, cancels any earlier show fade and
		// holds full opacity once it ends.
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setDuration(duration);
		// 保持动画结束位置
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}
}
