/*
 * start resolves the launcher activity through the package manager and hands it to run, with
 * HomeActivity as the stopping screen, then stops the stub server. run builds each screen from the
 * intent it was given, prints its view tree through print, and follows the intent that screen
 * starts next.
 */
package br.com.priteza.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The README's start: runs the app in Robolectric from the launcher the manifest declares, its client
 * pointed at the stub server with its seed data, lets each screen go on by itself (the splash and the
 * intervention by their timers) and prints each screen it reaches up to the home menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Ui.countTasks();
		StubServer server = ServerTest.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity matching MAIN and LAUNCHER in this package; with none declared,
		// get(0) throws.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// setClassName fills in the component, which run reads to pick the activity class.
		run(launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name), HomeActivity.class);
		server.stop();
	}

	/** Starts the first screen and each one it goes on to, printing them, up to the last. */
	static void run(Intent intent, Class<? extends Activity> last) throws Exception {
		while (true) {
			// setup drives the screen through create, start and resume and makes it visible, so
			// each screen starts its own tasks and timers.
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			Ui.waitTasks();
			System.out.println("== " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
			// Checked after printing, so the last screen is printed too.
			if (last.isInstance(screen)) {
				return;
			}
			// The intent the current screen started becomes the one built on the next pass.
			intent = Ui.waitNextStarted(screen, 15000);
		}
	}

	private static void print(View view) {
		// An invisible view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Buttons are TextViews too, so they take this branch and are printed in brackets.
			System.out.println((view instanceof Button ? "   [" : "   ") + ((TextView) view).getText() + (view instanceof Button ? "]" : ""));
		} else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
			// A WebView that loaded a URL prints that URL.
			System.out.println("   page " + ((WebView) view).getUrl());
		} else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			// With no URL, the shadow's last loadDataWithBaseURL call still gives its base URL,
			// which for the intervention banner is the banner file.
			System.out.println("   page showing " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().baseUrl);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
