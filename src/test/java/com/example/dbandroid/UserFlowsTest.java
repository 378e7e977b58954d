/*
 * Drives the app under Robolectric through each flow a user can take, starting activities through
 * the inherited start helper. It checks the visible top bars, grid rows, toasts, icons and the
 * service's collection replies. The tests rely on the served data: three paper items, four
 * classify entries with the all entry first, two book items, and two magazines matching one word.
 * Some tests stop the server or point the service at another address to reach the error paths.
 */
package com.example.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.entity.ALLVARIABLE;
import com.example.gallery.ImageSwitcherClass;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One test for each thing a user does, each from where the user starts it. */
public class UserFlowsTest extends WithService {
	/**
	 * Each tab check expects exactly the matching top bar to be VISIBLE and the other four not.
	 */
	private static final int[] TOPS = { R.id.papertop, R.id.mgztop, R.id.booktop, R.id.sctop, R.id.settop };

	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(GridView grid, int position) {
		return (Map<String, Object>) grid.getItemAtPosition(position);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Counts the fragments in main's fragment manager that are not hidden. Right after a tab
	 * switch this should be 1.
	 */
	private static long shown(MainActivity main) {
		return main.getFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count();
	}

	/**
	 * Finds the fragment in the centre container as a BookContentFragment and calls its refresh
	 * listener's onRefresh directly. The main looper is then advanced one second so that posted
	 * work ends before the grid is read.
	 */
	private static void refresh(MainActivity main) {
		((BookContentFragment) main.getFragmentManager().findFragmentById(R.id.id_fragment_center)).refresh.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void confirm() {
		// Presses the positive button of the latest alert dialog, then idles so the work of its
		// click handler completes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Starts MainActivity, taps the first cell of its grid and returns the intent that tap
	 * started; several detail tests reuse that intent.
	 */
	private static Intent openFirstPaper() {
		MainActivity main = start(MainActivity.class, null);
		main.<GridView>findViewById(R.id.GridView).performItemClick(null, 0, 0);
		return next();
	}

	private static int collectIcon(ImageSwitcherClass detail) {
		// Index 1 of getCompoundDrawables is the top drawable, and the test compares the resource
		// it was created from.
		return shadowOf(detail.<TextView>findViewById(R.id.scbtn).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void startShowsPaperItemsAndClassifies() {
		MainActivity main = start(MainActivity.class, null);
		for (int top : TOPS) {
			assertEquals(top == R.id.papertop, main.findViewById(top).getVisibility() == View.VISIBLE);
		}
		GridView grid = main.findViewById(R.id.GridView);
		// The first tab shows the paper kind, whose reply holds three items.
		assertEquals(3, grid.getCount());
		// getView loads the cover in an AsyncTask, so the test idles before checking that the
		// image has a drawable.
		View cell = grid.getAdapter().getView(0, null, grid);
		idle();
		assertEquals("晨报", cell.<TextView>findViewById(R.id.ItemText).getText().toString());
		assertEquals("2026-12-15", cell.<TextView>findViewById(R.id.ItemTime).getText().toString());
		assertNotNull(cell.<ImageView>findViewById(R.id.ItemImage).getDrawable());
		ListView classifies = main.findViewById(R.id.lv);
		// The all entry that returnClassifies puts first, then the three classifies of the reply.
		assertEquals(4, classifies.getCount());
		assertEquals("全部", classifies.getItemAtPosition(0));
		assertEquals("体育", classifies.getItemAtPosition(3));
	}

	@Test
	public void bottomBarShowsEachTabsTopBarAndKind() {
		MainActivity main = start(MainActivity.class, null);
		// Each pair is a bottom-bar tab and the top bar it should show. Paper comes last, so
		// switching back from the set tab is checked too.
		int[][] tabs = { { R.id.tabMgz, R.id.mgztop }, { R.id.tabBook, R.id.booktop }, { R.id.tabSc, R.id.sctop },
				{ R.id.tabSet, R.id.settop }, { R.id.tabPaper, R.id.papertop } };
		for (int[] tab : tabs) {
			click(main, tab[0]);
			for (int top : TOPS) {
				assertEquals(top == tab[1], main.findViewById(top).getVisibility() == View.VISIBLE);
			}
		}
		// The mgz and book fragments are found by tag, and each holds its own kind's items.
		GridView mgz = main.getFragmentManager().findFragmentByTag("mgz").getView().findViewById(R.id.GridView);
		assertEquals("科技月刊", item(mgz, 0).get("papername"));
		GridView book = main.getFragmentManager().findFragmentByTag("book").getView().findViewById(R.id.GridView);
		assertEquals("围城", item(book, 0).get("papername"));
		assertEquals(2, book.getCount());
	}

	@Test
	public void recreatedMainKeepsItsTabs() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		click(controller.get(), R.id.tabMgz);
		MainActivity main = controller.recreate().get();
		idle();
		click(main, R.id.tabBook);
		// One shown fragment and three in all (paper, mgz, book) mean the recreated activity
		// reused its restored fragments instead of adding copies.
		assertEquals(1, shown(main));
		assertEquals(3, main.getFragmentManager().getFragments().size());
	}

	@Test
	public void failedFirstLoadShowsNothingUntilRefresh() {
		String url = ALLVARIABLE.getServiceUrl();
		// With the service pointed at an address where the call fails, the first load yields no
		// items. The address is restored before refresh, which must then fetch all three items.
		ALLVARIABLE.setServiceUrl("http://127.0.0.1:1/DbService");
		MainActivity main = start(MainActivity.class, null);
		GridView grid = main.findViewById(R.id.GridView);
		assertEquals(0, grid.getCount());
		ALLVARIABLE.setServiceUrl(url);
		refresh(main);
		assertEquals(3, grid.getCount());
	}

	@Test
	public void closingMainWhileLoadingDropsTheLoad() {
		List<Runnable> waiting = new ArrayList<>();
		// AsyncTask work is held instead of run, so the activity is destroyed while its load is
		// still pending. Running the held work afterwards passes only if delivering that load to a
		// destroyed activity throws nothing.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		waiting.forEach(Runnable::run);
		idle();
	}

	@Test
	public void classifyReloadsGridAndRefreshKeepsIt() {
		MainActivity main = start(MainActivity.class, null);
		GridView grid = main.findViewById(R.id.GridView);
		ListView classifies = main.findViewById(R.id.lv);
		// Position 3 is a classify with no items, so the grid empties and a toast reports it;
		// position 2 holds one item.
		classifies.performItemClick(null, 3, 3);
		assertEquals(0, grid.getCount());
		assertEquals("此分类暂无数据", toast());
		classifies.performItemClick(null, 2, 2);
		assertEquals(1, grid.getCount());
		assertEquals("财经日报", item(grid, 0).get("papername"));
		((ArrayAdapter<?>) grid.getAdapter()).clear();
		refresh(main);
		assertEquals(1, grid.getCount());
		classifies.performItemClick(null, 0, 0);
		assertEquals(3, grid.getCount());
		// With the server stopped, choosing a classify empties the grid instead of keeping the old
		// rows.
		stopServer();
		classifies.performItemClick(null, 2, 2);
		assertEquals(0, grid.getCount());
	}

	@Test
	public void detailShowsItemAndCollectsLoggedIn() {
		login();
		Intent open = openFirstPaper();
		ImageSwitcherClass detail = start(ImageSwitcherClass.class, open);
		assertEquals("晨报 2026-12-15", detail.<TextView>findViewById(R.id.titleStr).getText().toString());
		assertEquals(3, detail.<ViewGroup>findViewById(R.id.viewer).getChildCount());
		// Collecting switches the icon from wsc to ysc and a second click switches it back. The
		// collection reply confirms each state, and a new detail for the same item starts with
		// ysc.
		assertEquals(R.drawable.wsc, collectIcon(detail));
		click(detail, R.id.scbtn);
		assertEquals(R.drawable.ysc, collectIcon(detail));
		assertTrue(call("selCollection", "reader").contains("<ItemPaperId>2<"));
		assertEquals(R.drawable.ysc, collectIcon(start(ImageSwitcherClass.class, open)));
		click(detail, R.id.scbtn);
		assertEquals(R.drawable.wsc, collectIcon(detail));
		assertFalse(call("selCollection", "reader").contains("<Paper>"));
		stopServer();
		// After the server stops, collect on a freshly started detail shows the server-error
		// toast.
		click(start(ImageSwitcherClass.class, open), R.id.scbtn);
		assertEquals("服务器出错", toast());
	}

	@Test
	public void collectLoggedOutOnlyToasts() {
		ImageSwitcherClass detail = start(ImageSwitcherClass.class, openFirstPaper());
		click(detail, R.id.scbtn);
		assertEquals("请先登录再使用此功能！", toast());
		assertEquals(R.drawable.wsc, collectIcon(detail));
	}

	@Test
	public void pastIssuesListTheSamePapername() {
		ImageSwitcherClass detail = start(ImageSwitcherClass.class, openFirstPaper());
		click(detail, R.id.wqhg);
		// The past-issues button starts ReviewPaperActivity, whose grid lists the two items
		// sharing the first item's papername. Tapping the second opens the detail with paperid 1.
		ReviewPaperActivity review = start(ReviewPaperActivity.class, next());
		GridView grid = review.findViewById(R.id.search_grid);
		assertEquals(2, grid.getCount());
		grid.performItemClick(null, 1, 1);
		Intent open = next();
		assertEquals(ImageSwitcherClass.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("paperid", 0));
	}

	@Test
	public void backClosesDetail() {
		Intent open = openFirstPaper();
		// A new detail is started for each back control, so that each click is checked on an
		// activity that isn't already finishing.
		for (int back : new int[] { R.id.xqfh, R.id.xqfhstr }) {
			ImageSwitcherClass detail = start(ImageSwitcherClass.class, open);
			click(detail, back);
			assertTrue(detail.isFinishing());
		}
	}

	@Test
	public void searchFindsItemsOfItsKindOnly() {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.tabMgz);
		click(main, R.id.mgzSearchbtn);
		SearchActivity search = start(SearchActivity.class, next());
		GridView grid = search.findViewById(R.id.search_grid);
		EditText word = search.findViewById(R.id.searchText);
		click(search, R.id.searchbtn);
		// An empty word only shows a toast. A paper's name finds nothing in the mgz search, while
		// a word that appears in two magazine names finds both.
		assertEquals("请输入搜索内容", toast());
		word.setText("晨报");
		click(search, R.id.searchbtn);
		assertEquals(0, grid.getCount());
		word.setText("科技");
		click(search, R.id.searchbtn);
		assertEquals(2, grid.getCount());
		grid.performItemClick(null, 0, 0);
		ImageSwitcherClass detail = start(ImageSwitcherClass.class, next());
		assertEquals("科技月刊 2026-12-01", detail.<TextView>findViewById(R.id.titleStr).getText().toString());
	}

	@Test
	public void scanReturnsTheCodesTextToMain() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.sysbtn);
		// The scan button starts the capture for a result. The same intent is later given to
		// receiveResult so that main can match the reply to its request.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		MipcaActivityCapture capture = start(MipcaActivityCapture.class, scan);
		SurfaceView preview = (SurfaceView) capture.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Calling surfaceCreated on each registered callback opens the capture's camera, which the
		// test then reads from its private field.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame is width×height luminance bytes followed by half as many chroma bytes;
		// for example, a 320×240 preview gives 76800 + 38400 = 115200 bytes. A frame of zero bytes
		// decodes to nothing, so the capture stays open.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());
		BitMatrix code = new QRCodeWriter().encode("paper 2026-12-15", BarcodeFormat.QR_CODE, size.width, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only the luminance plane is written, dark for set modules and light otherwise,
				// sized to the whole preview, so the reader can find the encoded code.
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		ShadowActivity result = shadowOf(capture);
		// Main gets the capture's result code and intent, and it shows the decoded text as a
		// toast.
		shadowOf(main).receiveResult(scan, result.getResultCode(), result.getResultIntent());
		assertEquals("paper 2026-12-15", toast());
	}

	@Test
	public void setTabLogsInAndOut() {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.tabSet);
		SharedPreferences config = main.getSharedPreferences("config", 0);
		main.<EditText>findViewById(R.id.username).setText("reader");
		click(main, R.id.loginbtn);
		// A name without a password only shows a toast. A wrong password shows an error and stores
		// nothing, the right one stores the name, and logout removes it.
		assertEquals("请输入用户名和密码", toast());
		EditText password = main.findViewById(R.id.password);
		password.setText("wrong");
		click(main, R.id.loginbtn);
		assertEquals("用户名或密码错误", toast());
		assertFalse(config.contains("username"));
		password.setText("123456");
		click(main, R.id.loginbtn);
		assertEquals("reader", config.getString("username", ""));
		click(main, R.id.logoutbtn);
		assertFalse(config.contains("username"));
	}

	@Test
	public void collectionsTabListsOpensAndDeletesOne() {
		login();
		// Seeds the reader's collection with one paper (id 2) and one magazine (id 12) before main
		// starts.
		call("collection", "reader", 2, "晨报", "tb_paper", pic("red.png"), "paper", "2026-12-15");
		call("collection", "reader", 12, "科技月刊", "tb_mgz", pic("green.png"), "mgz", "2026-12-01");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.tabSc);
		GridView grid = main.findViewById(R.id.SC_GridView);
		// The collection tab starts on the paper kind: one row, whose ItemImage is the Bitmap that
		// rtCollection adds.
		assertEquals(1, grid.getCount());
		assertTrue(item(grid, 0).get("ItemImage") instanceof Bitmap);
		click(main, R.id.sc_mgz);
		assertEquals("科技月刊", item(grid, 0).get("papername"));
		grid.performItemClick(null, 0, 0);
		Intent open = next();
		assertEquals(12, open.getIntExtra("paperid", 0));
		assertEquals("mgz", open.getStringExtra("type"));
		click(main, R.id.tabPaper);
		click(main, R.id.tabSc);
		// After leaving the tab and coming back, the grid is looked up again through the sc
		// fragment's view, which shows the paper kind again.
		grid = main.getFragmentManager().findFragmentByTag("sc").getView().findViewById(R.id.SC_GridView);
		// Long-pressing the first row and confirming deletes that paper entry, so afterwards the
		// reply holds no paper list.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		confirm();
		assertEquals(0, grid.getCount());
		assertFalse(call("selCollection", "reader").contains("<Paper>"));
	}

	@Test
	public void deleteAllClearsTheCurrentKind() {
		MainActivity main = start(MainActivity.class, null);
		// A confirmed delete-all while logged out shows the login toast.
		click(main, R.id.sc_del_btn);
		confirm();
		assertEquals("请先登录", toast());
		login();
		call("collection", "reader", 2, "晨报", "tb_paper", pic("red.png"), "paper", "2026-12-15");
		call("collection", "reader", 12, "科技月刊", "tb_mgz", pic("green.png"), "mgz", "2026-12-01");
		click(main, R.id.tabSc);
		click(main, R.id.sc_mgz);
		click(main, R.id.sc_del_btn);
		confirm();
		assertEquals("清除成功", toast());
		String left = call("selCollection", "reader");
		// Delete-all on the mgz kind removes only the magazine entry and leaves the paper one.
		assertTrue(left.contains("<Paper>"));
		assertFalse(left.contains("<Mgz>"));
		click(main, R.id.tabPaper);
		// With the server stopped, the confirmed delete-all that follows must show the
		// server-error toast.
		assertEquals(1, shown(main));
		stopServer();
		click(main, R.id.sc_del_btn);
		confirm();
		assertEquals("服务器出错！", toast());
	}
}
