/*
 * Checks the app end to end by launching main under Robolectric with chosen settings, then driving
 * it with clicks, taps, key events, menu items and accelerometer readings and checking views,
 * started intents and media players. Each test writes the booleans it needs into the default
 * shared preferences through set before calling launch, because the settings take effect only when
 * an activity starts or resumes. launch replaces mController and mActivity, so view, text and
 * player always act on the newest activity. setUp runs before every test to give Robolectric media
 * it can play and an accelerometer that the shake tests feed.
 */
package no.fendevel.rroneliner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the app does, each part through main as Robolectric starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** The info layout and its three controls */
	private static final int[] INFO_VIEWS = { R.id.info, R.id.p3app, R.id.radioresepsjonenonnet, R.id.p3logo };
	/** The oneliner layout, its button and its text */
	private static final int[] ONELINER_VIEWS = { R.id.oneliner, R.id.newOnelinerButton, R.id.onelinerfield };

	/**
	 * The application context; set writes the same default preferences that the launched activity
	 * reads, and sensorManager asks it for the sensor service.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * The one accelerometer added in setUp; shake tags its readings with this sensor, so they
	 * reach the listeners registered on it.
	 */
	private final Sensor mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * Replaced by each launch; earlier controllers are left as they are, so tests that launch
	 * twice check only the second activity.
	 */
	private ActivityController<main> mController;
	private main mActivity;

	@Before
	public void setUp() {
		// The host's parts: media that the players can play, and an accelerometer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Without this sensor the sensor manager would have no accelerometer for the activity to
		// register a shake listener on.
		shadowOf(sensorManager()).addSensor(mAccelerometer);
	}

	/** The start */
	@Test
	public void startShowsTheWelcomeTextOfTheSettingsAndHidesTheInfo() {
		// Each row holds the shake flag, the click_anywhere flag and the welcome string expected
		// for them, so the four rows cover every combination.
		final int[][] welcomes = { { 1, 1, R.string.welcomeshakeAndAnywhere }, { 1, 0, R.string.welcomeshakeOnly },
				{ 0, 1, R.string.welcomeclickanywhereOnly }, { 0, 0, R.string.welcomebuttonOnly } };
		for (final int[] welcome : welcomes) {
			set("shake", welcome[0] == 1);
			set("click_anywhere", welcome[1] == 1);
			// Launched only after both settings are written, so the new activity starts with this
			// row's pair.
			launch();
			assertEquals(mActivity.getString(welcome[2]), text(R.id.onelinerfield));
		}
		// Checks only the last activity, the one with both settings off.
		assertVisibility(View.GONE, INFO_VIEWS);
		// The byline must end with a dash and the year from Calendar at the time the test runs.
		assertTrue(text(R.id.byline).endsWith(" - " + Calendar.getInstance().get(Calendar.YEAR)));
	}

	/** A new oneliner by the button */
	@Test
	public void buttonShowsEveryOnelinerOnceBeforeAnyRepeats() {
		set("playSounds", false);
		launch();
		// Before any oneliner the rimshot button is gone and the share image takes space but is
		// not shown.
		assertEquals(View.GONE, view(R.id.rimshotButton).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.facebookShare).getVisibility());
		final List<String> all = Arrays.asList(mActivity.getResources().getStringArray(R.array.oneliners));
		final List<String> captions = Arrays.asList(mActivity.getResources().getStringArray(R.array.buttontexts));
		final Set<String> shown = new HashSet<String>();
		// One click per oneliner; shown.add returns false on a repeat, so together with the set
		// comparison after the loop this proves each oneliner appears exactly once.
		for (int i = 0; i < all.size(); i++) {
			view(R.id.newOnelinerButton).performClick();
			assertTrue(shown.add(text(R.id.onelinerfield)));
			assertTrue(captions.contains(text(R.id.newOnelinerButton)));
		}
		assertEquals(new HashSet<String>(all), shown);
		// Once every oneliner has been shown a new round starts, so this text only has to be one
		// of the oneliners.
		view(R.id.newOnelinerButton).performClick();
		assertTrue(all.contains(text(R.id.onelinerfield)));
		// The first oneliner brings up both the rimshot button and the share image.
		assertEquals(View.VISIBLE, view(R.id.rimshotButton).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.facebookShare).getVisibility());
	}

	/** A new oneliner by a quick tap */
	@Test
	public void quickTapOnTheScreenOrTheScrollAreaGivesANewOneliner() throws Exception {
		launch();
		final String welcome = text(R.id.onelinerfield);
		// A zero-length tap on a view outside the scroll area must replace the welcome text.
		tap(R.id.byline, 0);
		final String first = text(R.id.onelinerfield);
		assertFalse(first.equals(welcome));
		// Compared with the first oneliner rather than the welcome, so it shows that a second tap,
		// on the scroll area, gives yet another text.
		tap(R.id.onelinerscroll, 0);
		assertFalse(text(R.id.onelinerfield).equals(first));
	}

	/** A press held past 150 ms, or any tap with click_anywhere off, gives none. */
	@Test
	public void heldPressOrTapWithClickAnywhereOffGivesNoOneliner() throws Exception {
		launch();
		// Both holds are 200 ms, so with the default settings the welcome text must survive them.
		tap(R.id.byline, 200);
		tap(R.id.onelinerscroll, 200);
		assertEquals(mActivity.getString(R.string.welcomeshakeAndAnywhere), text(R.id.onelinerfield));
		set("click_anywhere", false);
		// A new activity picks up click_anywhere off, and its welcome becomes the shake-only text
		// that quick taps must leave in place.
		launch();
		tap(R.id.byline, 0);
		tap(R.id.onelinerscroll, 0);
		assertEquals(mActivity.getString(R.string.welcomeshakeOnly), text(R.id.onelinerfield));
	}

	/** A shake is only a reading above 2.5 g followed by one below, a second after the last shake. */
	@Test
	public void shakeAboveTwoAndAHalfGGivesANewOneliner() throws Exception {
		launch();
		final String welcome = text(R.id.onelinerfield);
		// The listener counts no shake in its first second.
		Thread.sleep(1100);
		// 2.0 g stays under the 2.5 g threshold, so the text must not change.
		shake(2.0f);
		assertEquals(welcome, text(R.id.onelinerfield));
		// 3.0 g followed by the 1 g rest reading counts as a shake.
		shake(3.0f);
		final String first = text(R.id.onelinerfield);
		assertFalse(first.equals(welcome));
		// Sent straight after the previous shake, well inside a second, so it must be ignored.
		shake(3.0f);
		assertEquals(first, text(R.id.onelinerfield));
	}

	/** The shake listener follows the shake setting and the activity's pause and resume. */
	@Test
	public void shakeListenerIsRegisteredOnlyWhileResumedAndShakeIsOn() {
		launch();
		// One listener while resumed with shake on, zero after pause, one again after resume.
		assertEquals(1, shadowOf(sensorManager()).getListeners().size());
		mController.pause();
		assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
		mController.resume();
		assertEquals(1, shadowOf(sensorManager()).getListeners().size());
		// The first activity is torn down fully before the relaunch with shake off, which must
		// register no listener at all.
		mController.pause().stop().destroy();
		set("shake", false);
		launch();
		assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
	}

	/** The rimshot */
	@Test
	public void rimshotButtonAndDpadCentrePlayTheRimshotOfTheMode() {
		launch();
		// player reads the private rimshotPlayer of the current activity, so after the relaunch it
		// sees the jamaican player.
		view(R.id.rimshotButton).performClick();
		assertTrue(player().isPlaying());
		assertEquals(R.raw.badabisj, shadowOf(player()).getSourceResId());
		set("jamaican_mode", true);
		launch();
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(player().isPlaying());
		assertEquals(R.raw.jamaicabadabisj, shadowOf(player()).getSourceResId());
	}

	/**
	 * A new oneliner starts one of the joke sounds, only with playSounds on. A pause
	 * while its thread waits for a free player ends that thread without a crash.
	 */
	@Test
	public void newOnelinerPlaysAJokeSoundOnlyWithPlaySoundsOn() throws Exception {
		// An array so the handler lambda can store the exception thrown on any background thread,
		// which would otherwise go unnoticed by the test.
		final Throwable[] crash = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		launch();
		// The private list of joke players, read by reflection.
		final List<MediaPlayer> sounds = ReflectionHelpers.getField(mActivity, "jokesounds");
		// As on a device, a released player throws.
		sounds.forEach(sound -> shadowOf(sound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// Each click should start one more joke player; the sound starts on another thread, so the
		// loop polls for up to 5 s before asserting the count.
		for (int playing = 1; playing <= sounds.size(); playing++) {
			view(R.id.newOnelinerButton).performClick();
			final long end = System.currentTimeMillis() + 5000;
			while (sounds.stream().filter(MediaPlayer::isPlaying).count() < playing && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			assertEquals(playing, sounds.stream().filter(MediaPlayer::isPlaying).count());
		}
		// With every player busy, this click leaves a thread waiting for a free one, and the pause
		// that follows must end it.
		view(R.id.newOnelinerButton).performClick();
		mController.pause();
		for (final Thread thread : Thread.getAllStackTraces().keySet()) {
			// Selects only threads whose class is nested in main, the ones main started.
			if (thread.getClass().getEnclosingClass() == main.class) {
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
		}
		// Reset before the assertion so the handler does not outlast this test even when it fails.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash[0]);
		set("playSounds", false);
		launch();
		view(R.id.newOnelinerButton).performClick();
		// With playSounds off the list is never created, even after a new oneliner.
		assertNull(ReflectionHelpers.getField(mActivity, "jokesounds"));
	}

	/** The info view */
	@Test
	public void informationFlipsToTheInfoViewAndBackFlipsBack() {
		launch();
		shadowOf(mActivity).clickMenuItem(R.id.information);
		// Runs the main looper 1000 ms ahead so the flip animations finish and the visibilities
		// settle.
		idle(1000);
		assertVisibility(View.VISIBLE, INFO_VIEWS);
		assertVisibility(View.GONE, ONELINER_VIEWS);
		// On the info view the options menu is suppressed; after Back it is allowed again.
		assertFalse(mActivity.onPrepareOptionsMenu(new RoboMenu()));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertVisibility(View.VISIBLE, ONELINER_VIEWS);
		assertEquals(View.GONE, view(R.id.info).getVisibility());
		assertTrue(mActivity.onPrepareOptionsMenu(new RoboMenu()));
	}

	/** The flip turns about the vertical axis through the centre, edge-on at 90 and -90 degrees. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void flipTurnsTheViewEdgeOnAboutItsCentre() {
		for (final float degrees : new float[] { 90f, -90f }) {
			// A 100 by 80 view turned about its centre (50, 40); at time 1 the angle is the full
			// 90 or -90 degrees.
			final Flip3dAnimation flip = new Flip3dAnimation(0f, degrees, 50f, 40f);
			final Transformation turn = new Transformation();
			flip.applyTransformation(1f, turn);
			final float[] corners = { 0f, 0f, 100f, 80f };
			// With cos 90 equal to 0, corner (0, 0) first moves to (-50, -40), its x becomes 0
			// whatever the depth divisor, and moving back gives x 50; corner (100, 80) likewise
			// ends at x 50.
			turn.getMatrix().mapPoints(corners);
			assertEquals(50f, corners[0], 0.01f);
			assertEquals(50f, corners[2], 0.01f);
		}
	}

	/** The info view's links */
	@Test
	public void infoLinksOpenTheirUrlsOnlyOnTheInfoView() {
		launch();
		final int[][] links = { { R.id.p3app, R.string.p3appmarket },
				{ R.id.radioresepsjonenonnet, R.string.radioresepsjonenurl }, { R.id.p3logo, R.string.p3url } };
		for (final int[] link : links) {
			// While the oneliner view shows, the hidden links must start nothing.
			view(link[0]).performClick();
			assertNull(shadowOf(mActivity).getNextStartedActivity());
		}
		shadowOf(mActivity).clickMenuItem(R.id.information);
		idle(1000);
		for (final int[] link : links) {
			view(link[0]).performClick();
			final Intent started = shadowOf(mActivity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			// Each link opens the address held in its string resource.
			assertEquals(Uri.parse(mActivity.getString(link[1])), started.getData());
		}
	}

	/** The settings */
	@Test
	public void settingsShowsTheFourSettingsAndMainFollowsThemOnReturn() throws Exception {
		launch();
		shadowOf(mActivity).clickMenuItem(R.id.settings);
		final Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());
		// Paused as it would be while the settings activity is on top.
		mController.pause();
		final PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, started).setup().get();
		final String[] keys = { "shake", "click_anywhere", "playSounds", "jamaican_mode" };
		// Defaults: shake, click_anywhere and playSounds on, jamaican_mode off.
		final boolean[] defaults = { true, true, true, false };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(defaults[i], ((CheckBoxPreference) settings.findPreference(keys[i])).isChecked());
		}
		((CheckBoxPreference) settings.findPreference("click_anywhere")).setChecked(false);
		// Resuming must pick up click_anywhere off: the welcome switches to the shake-only text
		// and a quick tap leaves it.
		mController.resume();
		assertEquals(mActivity.getString(R.string.welcomeshakeOnly), text(R.id.onelinerfield));
		tap(R.id.byline, 0);
		assertEquals(mActivity.getString(R.string.welcomeshakeOnly), text(R.id.onelinerfield));
	}

	/** Sharing */
	@Test
	public void shareImageOpensTheSharePageWithTheOneliner() throws Exception {
		set("playSounds", false);
		launch();
		view(R.id.newOnelinerButton).performClick();
		view(R.id.facebookShare).performClick();
		final Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Facebook.class.getName(), started.getComponent().getClassName());
		final String url = started.getStringExtra("url");
		// The shown oneliner appears form-encoded between facebookdescription= and the next
		// ampersand, for example a space becomes a plus sign.
		assertTrue(url.contains("facebookdescription=" + URLEncoder.encode(text(R.id.onelinerfield), "UTF-8") + "&"));
		final Facebook page = Robolectric.buildActivity(Facebook.class, started).setup().get();
		// The share page loads exactly the url passed in the intent.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	private void set(final String key, final boolean value) {
		// commit writes synchronously, so an activity launched right after sees the value.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(key, value).commit();
	}

	private void launch() {
		// setup runs create, start and resume, so the activity is on screen with its listeners
		// registered.
		mController = Robolectric.buildActivity(main.class).setup();
		mActivity = mController.get();
	}

	private SensorManager sensorManager() {
		return (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
	}

	private View view(final int id) {
		return mActivity.findViewById(id);
	}

	private void assertVisibility(final int visibility, final int[] ids) {
		for (final int id : ids) {
			assertEquals(visibility, view(id).getVisibility());
		}
	}

	private String text(final int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private MediaPlayer player() {
		return ReflectionHelpers.getField(mActivity, "rimshotPlayer");
	}

	/**
	 * Touches the middle of a view through the activity, held for the given time.
	 */
	private void tap(final int id, final long heldMillis) throws InterruptedException {
		final int[] at = new int[2];
		// Window coordinates, the same frame dispatchTouchEvent on the activity uses.
		view(id).getLocationInWindow(at);
		final float x = at[0] + view(id).getWidth() / 2f;
		final float y = at[1] + view(id).getHeight() / 2f;
		final long down = SystemClock.uptimeMillis();
		// Dispatched through the activity rather than the view, so the activity's own touch
		// handling sees the press wherever it lands.
		mActivity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// main times the touch with System.currentTimeMillis, which runs on the real clock.
		Thread.sleep(heldMillis);
		mActivity.dispatchTouchEvent(MotionEvent.obtain(down, down + heldMillis, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Sends a reading of the given force, then one at rest.
	 */
	private void shake(final float g) {
		// The force goes on the z axis in m/s², for example 3.0 g gives about 29.4; the 1 g
		// reading after it is the return to rest a shake needs.
		for (final float force : new float[] { g, 1f }) {
			shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(mAccelerometer).setValues(new float[] { 0f, 0f, force * SensorManager.GRAVITY_EARTH })
					.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
	}

	private static void idle(final long millis) {
		// Advances the main looper's clock by the given time, running every animation frame and
		// posted task due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
