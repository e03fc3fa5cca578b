/*
 * Runs the web app's start once under Robolectric. The single test builds an explicit intent for
 * WavesSplashActivity against the test application and hands it to AppStart.run, with
 * WavesWebViewActivity as the screen that must be reached.
 */
package br.com.priteza.android;

import android.content.Intent;

import br.com.priteza.android.webapp.WavesApplication;
import br.com.priteza.android.webapp.WavesSplashActivity;
import br.com.priteza.android.webapp.WavesWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's start of the web app: runs WavesApplication from its launcher, WavesSplashActivity,
 * lets the splash go on by its timer and prints the screens it reaches up to the web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WavesApplication.class)
public class WebAppStart {

	@Test
	public void start() throws Exception {
		// Ui.countTasks is called before the run, as WebAppTest does before each of its tests.
		Ui.countTasks();
		AppStart.run(new Intent(RuntimeEnvironment.getApplication(), WavesSplashActivity.class), WavesWebViewActivity.class);
	}
}
