/*
 * Base for Robolectric tests that run the app against a local DbService, started on a free port
 * before each test and stopped after. Helpers that start or click activities then drain the main
 * looper, so the results that background loads post there are on screen before a test checks.
 */
package com.example.dbandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.entity.ALLVARIABLE;
import com.example.util.DbAndroidTool;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.DbService;

/** Runs the app against a stand-in server of its own on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithService {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = DbService.start(0);
		// The path ends in DbService so that pic() can replace that word with pics/ and reach this
		// same server's pictures.
		ALLVARIABLE.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/DbService");
		// Background loads run at once; their results wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup() takes the activity from create through resume; idle() then runs whatever those
		// steps posted to the main looper.
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return started;
	}

	static Intent next() {
		// Removes and returns the oldest Intent the application started an activity with, or null
		// when none is queued.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void login() {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("username", "reader").commit();
	}

	static String pic(String name) {
		return ALLVARIABLE.getServiceUrl().replace("DbService", "pics/" + name);
	}

	/** Calls an operation of the service as the app does. */
	static String call(String operation, Object... args) {
		SoapObject object = new SoapObject("http://service.example/", operation);
		for (int i = 0; i < args.length; i++) {
			object.addProperty("arg" + i, args[i]);
		}
		return DbAndroidTool.webServiceXmlStr(object);
	}
}
