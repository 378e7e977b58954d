/*
 * Hosts five tab fragments (paper, mgz, book, sc, set) in one container, switched by a bottom
 * RadioGroup, each with its own top bar. A fragment is added once under its tag and is afterwards
 * hidden and shown. mContent tracks the visible fragment and disTag the tab whose top bar shows.
 * The sc tab is the exception: it is rebuilt on every selection. The top bars start search and
 * scan activities, and the delete button clears the logged-in user's collection through the web
 * service. fm is assigned in stateCheck at the end of onCreate, and the listeners that use it only
 * fire on later clicks.
 */
package com.example.dbandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.entity.ALLVARIABLE;
import com.example.util.DbAndroidTool;

import org.ksoap2.serialization.SoapObject;

/**
 * Main Activity
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity {
	/**
	 * Index of the tab whose top bar is visible. It starts at 0, matching the paper bar.
	 */
	private int disTag = 0;
	/**
	 * The fragment that switchContent hides when another tab is chosen.
	 */
	private Fragment mContent;
	private PaperContentFragment mPaperContent;
	private MgzContentFragment mMgzContent;
	private BookContentFragment mBookContent;
	private ScContentFragment scContentFragment;
	private SetContentFragment  setContentFragment;
	private String[] tags;
	private FragmentManager fm;
	/**
	 * Used only by stateCheck to set up the first screen.
	 */
	private FragmentTransaction fts;
	private static String delCollection=ALLVARIABLE.getDelcollection();
	private static final int SCANNING_REQUEST_CODE = 1;
	

	
	//初始化 底部标签监听器
	public RadioGroup.OnCheckedChangeListener oc = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.tabPaper:
				// Created on first selection and then reused. Later selections only show it again.
				if (mPaperContent == null){
	               mPaperContent = new PaperContentFragment();
				}
				switchContent(mContent, mPaperContent, 0); //添加并将上一个隐藏
				break;
			case R.id.tabMgz:
				if (mMgzContent == null){
	               mMgzContent = new MgzContentFragment();
				}
				switchContent(mContent, mMgzContent, 1);
				break;
				
			case R.id.tabBook:
				if (mBookContent == null){
	               mBookContent = new BookContentFragment();
				}
				switchContent(mContent, mBookContent, 2);
				break;
			case R.id.tabSc:
				 
				// Unlike the other tabs, a new instance is made on every selection, so this tab is
				// built fresh each time; the one before is removed.
				if (scContentFragment != null) fm.beginTransaction().remove(scContentFragment).commit();
				scContentFragment = new ScContentFragment();
				
				switchContent(mContent, scContentFragment, 3);
				
				break;
			case R.id.tabSet:
				if (setContentFragment == null){
					setContentFragment = new SetContentFragment();
				}
				switchContent(mContent, setContentFragment, 4);
				break;
			default:
				break;
			}
		}
	};
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		RadioGroup myTabRg = (RadioGroup)findViewById(R.id.foot_tab_menu);
        myTabRg.setOnCheckedChangeListener(oc);
        //添加fragment 后加入一个标识，方便隐藏时使用
        tags = new String[] { "paper", "mgz","book", "sc", "set" };
        
        // init the button click event listener;
        ImageButton paperSearchbtn=(ImageButton) findViewById(R.id.paperSearchbtn);
        paperSearchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Passes "paper" under the searchPage key. The mgz and book buttons pass their own
				// values the same way.
				bundle.putString("searchPage", "paper");
				intent.putExtras(bundle);
				intent.setClass(MainActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
        ImageButton sysbtn=(ImageButton) findViewById(R.id.sysbtn);
        sysbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, MipcaActivityCapture.class);
						// With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing capture
						// activity in the task are cleared. All three scan buttons share one
						// request code, so onActivityResult treats their results alike.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						MainActivity.this.startActivityForResult(intent, SCANNING_REQUEST_CODE);
					}
				});
        
        ImageButton mgzSearchbtn=(ImageButton) findViewById(R.id.mgzSearchbtn);
        mgzSearchbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("searchPage", "mgz");
				intent.putExtras(bundle);
				intent.setClass(MainActivity.this, SearchActivity.class);
				startActivity(intent);
				
			}
		});
        ImageButton mgzsysbtn=(ImageButton) findViewById(R.id.mgzsysbtn);
        mgzsysbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, MipcaActivityCapture.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						MainActivity.this.startActivityForResult(intent, SCANNING_REQUEST_CODE);
					}
				});
        ImageButton bookSearchbtn=(ImageButton) findViewById(R.id.bookSearchbtn);
        bookSearchbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("searchPage", "book");
				intent.putExtras(bundle);
				intent.setClass(MainActivity.this, SearchActivity.class);
				startActivity(intent);
				
			}
		});
        ImageButton booksysbtn=(ImageButton) findViewById(R.id.booksysbtn);
        booksysbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, MipcaActivityCapture.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						MainActivity.this.startActivityForResult(intent, SCANNING_REQUEST_CODE);
					}
				});
        //init the ScContent button event
        ImageButton scDelBtn = (ImageButton) findViewById(R.id.sc_del_btn);
		scDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 
				new AlertDialog.Builder(MainActivity.this).setTitle("系统提示")
				 .setMessage("是否删除所有记录")
				 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 // An empty or absent username means no one is logged in.
						 SharedPreferences userState = getSharedPreferences("config", MODE_PRIVATE);
						 String uname = userState.getString("username", "");
						 if(uname!=null && !uname.equals("")){
							 // Builds the call with the delCollection method name. arg0 is the
							 // user and arg1 is the collection type read from ScContentFragment.
							 SoapObject object=new SoapObject("http://service.xw.com/",delCollection);
							 object.addProperty("arg0", uname);
							 object.addProperty("arg1",ScContentFragment.getType());
							 // Only the exact reply "Success" counts. Any other reply shows the
							 // server-error toast.
							 if(DbAndroidTool.webServiceXmlStr(object).equals("Success")){
								FragmentTransaction transaction = fm.beginTransaction();
								transaction.remove(scContentFragment);
								scContentFragment = new ScContentFragment();
								// mContent must point at the new instance, so that the next tab
								// switch hides it and not the removed one.
								mContent = scContentFragment;
								// A new collection view in place of the shown one shows the cleared
								// state.
								transaction.add(R.id.id_fragment_center, scContentFragment, tags[3]);
								transaction.commit();
								 Toast.makeText(MainActivity.this, "清除成功",Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(MainActivity.this, "服务器出错！",Toast.LENGTH_LONG).show();
							}
						 }else{
							 Toast.makeText(MainActivity.this, "请先登录",Toast.LENGTH_LONG).show();
						 }
					 }
				 })
				 .setNegativeButton("返回", new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 Log.i("alertdialog", " 取消操作!");
					 }
				 }).show();
			}
		});

        // 状态监听
        stateCheck(savedInstanceState);
	}
	
	public void switchContent(Fragment from, Fragment to, int position) {
		FragmentTransaction transaction = fm.beginTransaction();
		// Choosing the tab that is already shown changes nothing.
		if (mContent != to) {
			mContent = to;
			// For example, going from paper (0) to book (2) sets disTag to 2, hides all five bars,
			// then shows booktop. If the position equals disTag, the bars are left as they are.
			if(disTag!=position){
				disTag = position;
				iniRelativeLayout();
				if (position==0){
					RelativeLayout paperTop=(RelativeLayout) findViewById(R.id.papertop);
					paperTop.setVisibility(View.VISIBLE);
				}else if(position==1){
					RelativeLayout mgzTop=(RelativeLayout) findViewById(R.id.mgztop);
					mgzTop.setVisibility(View.VISIBLE);
				}else if(position==2){
					RelativeLayout bookTop=(RelativeLayout) findViewById(R.id.booktop);
					bookTop.setVisibility(View.VISIBLE);
				}else if(position==3){
					RelativeLayout scTop=(RelativeLayout) findViewById(R.id.sctop);
					scTop.setVisibility(View.VISIBLE);
				}else if(position==4){
					RelativeLayout setTop=(RelativeLayout) findViewById(R.id.settop);
					setTop.setVisibility(View.VISIBLE);
				}
			}
			// The first show adds the fragment under tags[position]. Later shows only unhide it.
			// For example, picking mgz twice adds it once and then shows it.
			if (!to.isAdded()) {
				transaction.hide(from)
						.add(R.id.id_fragment_center, to, tags[position])
						.commit();
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A scan returns the text of the code it read.
		if (requestCode == SCANNING_REQUEST_CODE && resultCode == RESULT_OK) {
			// data is read only after RESULT_OK, and its "result" extra carries the scanned text.
			Toast.makeText(this, data.getStringExtra("result"), Toast.LENGTH_LONG).show();
		}
	}

	// 初始化 menu
	public void iniRelativeLayout(){
		RelativeLayout paperTop=(RelativeLayout) findViewById(R.id.papertop);
		RelativeLayout mgzTop=(RelativeLayout) findViewById(R.id.mgztop);
		RelativeLayout bookTop=(RelativeLayout) findViewById(R.id.booktop);
		RelativeLayout scTop=(RelativeLayout) findViewById(R.id.sctop);
		RelativeLayout setTop=(RelativeLayout) findViewById(R.id.settop);
		paperTop.setVisibility(View.GONE);
		mgzTop.setVisibility(View.GONE);
		bookTop.setVisibility(View.GONE);
		scTop.setVisibility(View.GONE);
		setTop.setVisibility(View.GONE);
	}
	private void stateCheck(Bundle savedInstanceState) {
		// Assigned here, and switchContent and the delete handler depend on it.
		fm = this.getFragmentManager();
		fts = fm.beginTransaction();
		// On a fresh start only paper is added. Each other tab is added on its first selection.
		if (savedInstanceState == null){
			mPaperContent = new PaperContentFragment();
			mContent = mPaperContent;
			fts.add(R.id.id_fragment_center, mPaperContent, tags[0]);
			fts.commit();
		}else{
			// After recreation, fragments are looked up by the tags given in switchContent. Then
			// paper is shown and the rest that were opened are hidden.
			mPaperContent=(PaperContentFragment) fm.findFragmentByTag(tags[0]);
			mMgzContent=(MgzContentFragment) fm.findFragmentByTag(tags[1]);
			mBookContent=(BookContentFragment) fm.findFragmentByTag(tags[2]);
			scContentFragment=(ScContentFragment) fm.findFragmentByTag(tags[3]);
			setContentFragment=(SetContentFragment) fm.findFragmentByTag(tags[4]);
			mContent = mPaperContent;
			fts.show(mPaperContent);
			// A tab that was never opened has no fragment under its tag, so the lookup yields null
			// and it is skipped.
			for (Fragment f : new Fragment[] { mMgzContent, mBookContent, scContentFragment, setContentFragment }) {
				if (f != null) fts.hide(f); //隐藏其他fragment
			}
			fts.commit();
		}
	}
}
