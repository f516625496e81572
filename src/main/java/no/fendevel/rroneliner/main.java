package no.fendevel.rroneliner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

/**
 * Shows one oneliner at a time from a shuffled list. A new one comes from a shake, a tap or the
 * button. An info layout is reached by a two-part flip.
 */
public class main extends Activity {

	/**
	 * The array of button texts
	 */
	private String[] buttontexts;
	/**
	 * Preferences that we can set
	 */
	private SharedPreferences preferences;
	/**
	 * The sound that a joke makes
	 */
	private ArrayList<MediaPlayer> jokesounds;
	/**
	 * The rimshot sound that si played after from the jokesounds
	 */
	private MediaPlayer rimshotPlayer;
	private Random r;
	/**
	 * An array of oneliners from our wonderful xml
	 */
	private String[] onelinersArray;
	/**
	 * An array list to store the oners, when removing oneliners it is easier to
	 * use a list.
	 */
	private ArrayList<String> oneliners;

	/**
	 * The main.xml layout
	 */
	private RelativeLayout mOneliner;
	/**
	 * The info layout
	 */
	private RelativeLayout mInfo;
	
	private ScrollView scrollview;
	
	/**
	 * Is showing the first part? If not show the info.
	 */
	private boolean isFirstView = true;
	private Button newOneLinerButton;
	
	private TextView oneLiner;
	
	private Button rimshotButton;
	private ImageView p3Logo;
	private ImageView facebook;
	/**
	 * Shake listener
	 */
	private ShakeListener sl;
	/**
	 * Holds the timestamp for the first click
	 */
	private long mLastTouch;
	/**
	 * Holds the timestamp for the first click on the oneliner field.
	 */
	private long mLastTouchOnelinerField;
	/**
	 * Max time in ms between touch down and touch up to be interpreted as a
	 * click
	 */
	private long mClickThreshold = 150;
	/**
	 * Radioresepsjonen on the web
	 */
	private Button radioResepsjonenOnNet;
	/**
	 * P3 app
	 */
	private Button p3App;
	/**
	 * We should only get facebook menu item if we show the item at least once
	 * (that enough data is collected so we can share the content)
	 */
	private boolean facebookShouldBeVisible;
	
	private boolean welcomeScreen = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.viewflipper);
		welcomeScreen = true;
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		onelinersArray = getResources().getStringArray(R.array.oneliners);
		createShuffledList();

		buttontexts = getResources().getStringArray(R.array.buttontexts);

		mOneliner = (RelativeLayout) findViewById(R.id.oneliner);
		mInfo = (RelativeLayout) findViewById(R.id.info);
		// The info layout and its children start hidden. SwapViews later toggles these same
		// children.
		mInfo.setVisibility(View.GONE);
	
		radioResepsjonenOnNet = (Button) mInfo.findViewById(R.id.radioresepsjonenonnet);
		radioResepsjonenOnNet.setVisibility(View.GONE);
		
		p3App = (Button) mInfo.findViewById(R.id.p3app);
		p3App.setVisibility(View.GONE);
		
		p3Logo = (ImageView) mInfo.findViewById(R.id.p3logo);
		p3Logo.getBackground().setDither(true);
		p3Logo.setVisibility(View.GONE);

		
		final int year = Calendar.getInstance().get(Calendar.YEAR);
		if (year > 2010) {
			TextView byline = (TextView) findViewById(R.id.byline);
			byline.setText(byline.getText() + " - " + year);
		}

		scrollview = (ScrollView) findViewById(R.id.onelinerscroll);
		scrollview.setVerticalScrollBarEnabled(false);
		
		scrollview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only show scroll bar when touching the area
				if (isFirstView) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mLastTouchOnelinerField = System.currentTimeMillis();
						v.setVerticalScrollBarEnabled(true);
					}
					
					if (event.getAction() == MotionEvent.ACTION_UP) {
						final long now = System.currentTimeMillis();
						v.setVerticalScrollBarEnabled(false);
						v.invalidate();
						// A tap counts only when down and up are less than mClickThreshold (150
						// ms) apart; longer touches are left as scrolling. Returning false lets
						// the ScrollView still handle the event.
						if ((now - mLastTouchOnelinerField) < mClickThreshold && preferences.getBoolean("click_anywhere", true)) {
							newJoke();
						}
					}
				}
				return false;
			}
		});
		
		oneLiner = (TextView) findViewById(R.id.onelinerfield);
		
		rimshotButton = (Button) findViewById(R.id.rimshotButton);
		rimshotButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				playRimshot();
			}
		});
		
		facebook = (ImageView) findViewById(R.id.facebookShare);
		if (facebook != null) {
			facebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					shareOnFacebook();
				}
			});
		}
		
		newOneLinerButton = (Button) findViewById(R.id.newOnelinerButton);
		newOneLinerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (isFirstView) {
					newJoke();
				}
			}
		});
		
		p3App.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The info buttons act only while the info view is current.
				if (!isFirstView) {
					Uri uri = Uri.parse(getResources().getString(R.string.p3appmarket));
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		});
		
		radioResepsjonenOnNet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isFirstView) {
					Uri uri = Uri.parse(getResources().getString(R.string.radioresepsjonenurl));
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		});
		
		p3Logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isFirstView) {
					Uri uri = Uri.parse(getResources().getString(R.string.p3url));
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		});
		
	}

	/**
	 * Creates a list of oneliners and shuffles it
	 */
	private void createShuffledList() {
		oneliners = new ArrayList<String>();
		for (final String oneliner : onelinersArray) {
			oneliners.add(oneliner);
		}
		Collections.shuffle(oneliners);
	}
	
	/**
	 * Applies rotation animation to the view flipper
	 * @param start
	 * @param end
	 */
	private void applyRotation(float start, float end) {
		// Find the center of the container
		final float centerX = mOneliner.getWidth() / 2.0f;
		final float centerY = mOneliner.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		final Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX,
						centerY);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener gets isFirstView before info() or back() changes it, so it swaps away from
		// the view that is turning out.
		rotation.setAnimationListener(new DisplayNextView(isFirstView, mOneliner, mInfo));
		if (isFirstView) {
			mOneliner.startAnimation(rotation);
		} else {
			mInfo.startAnimation(rotation);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (isFirstView) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mLastTouch = System.currentTimeMillis();
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				final long now = System.currentTimeMillis();
				if ((now - mLastTouch) < mClickThreshold && preferences.getBoolean("click_anywhere", true)) {
						newJoke();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		if (isFirstView) {
			// Call rimshot when the center key is pressed
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				playRimshot();
				return true;
			}
		} else {
			// On the info view, Back flips to the oneliner view instead of leaving the activity.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				back();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected synchronized void onPause() {
		// If shaking is still enabled, the listener is paused and kept for onResume. Otherwise it
		// is dropped, so that turning shaking back on builds a new one.
		if (sl != null) {
			if (preferences.getBoolean("shake", true)) {
				sl.pause();
			} else {
				sl = null;
			}
		}
		if (jokesounds != null) {
			if (!jokesounds.isEmpty()) {
				for (MediaPlayer mp : jokesounds) {
					mp.release();
				}
				jokesounds.clear();
			}
			jokesounds = null;
		}
		
		if (rimshotPlayer != null) {
			rimshotPlayer.release();
		} else {
			rimshotPlayer = null;
		}
		
		super.onPause();
	}

	@Override
	protected synchronized void onResume() {
		if (preferences.getBoolean("shake", true)) {
			if (sl == null) {
				sl = new ShakeListener(this);
				// A shake here needs more than 2.5 g, above the ShakeListener default of 1.5.
				sl.setForceThreshHold(2.5);
				sl.setOnShakeListener(new ShakeListener.OnShakeListener() {

					@Override
					public void onShake() {
						if (isFirstView) {
							newJoke();
						}
					}
				});
			} else {
				sl.resume();
			}
		}

		r = new Random();
		
		if (preferences.getBoolean("playSounds", true)) {
			// The players are created on every resume and released in onPause. playJokeSound
			// indexes this list whenever playSounds is on.
			jokesounds = new ArrayList<MediaPlayer>();
			jokesounds.add(MediaPlayer.create(this, R.raw.lyd1));
			jokesounds.add(MediaPlayer.create(this, R.raw.lyd2));
			jokesounds.add(MediaPlayer.create(this, R.raw.lyd3));
			jokesounds.add(MediaPlayer.create(this, R.raw.lyd4));
			jokesounds.add(MediaPlayer.create(this, R.raw.lyd5));
		} else {
			jokesounds = null;
		}
		

		// Once a joke has been shown, the rimshot button stays visible after returning to the
		// activity.
		if (!welcomeScreen && rimshotButton.getVisibility() == View.GONE) {
			rimshotButton.setVisibility(View.VISIBLE);
		}
        
        // Exactly one of the four conditions holds, so the welcome text matches the shake and tap
        // settings. This is skipped once a joke has been shown.
        if (welcomeScreen) {
        	if (!preferences.getBoolean("shake", true) && !preferences.getBoolean("click_anywhere", true)) {
        		oneLiner.setText(R.string.welcomebuttonOnly);
        	}
        	if (preferences.getBoolean("shake", true) && !preferences.getBoolean("click_anywhere", true)) {
        		oneLiner.setText(R.string.welcomeshakeOnly);
        	}
        	if (!preferences.getBoolean("shake", true) && preferences.getBoolean("click_anywhere", true)) {
        		oneLiner.setText(R.string.welcomeclickanywhereOnly);
        	}
        	if (preferences.getBoolean("shake", true) && preferences.getBoolean("click_anywhere", true)) {
        		oneLiner.setText(R.string.welcomeshakeAndAnywhere);
        	}
        }
        
        // The rimshot player is rebuilt on each resume, so a changed jamaican_mode setting takes
        // effect on return from settings.
        if (preferences.getBoolean("jamaican_mode", false)) {
    		rimshotPlayer = MediaPlayer.create(this, R.raw.jamaicabadabisj);
    		rimshotPlayer.setVolume(0.6f, 0.6f);
    	} else {
    		rimshotPlayer = MediaPlayer.create(this, R.raw.badabisj);
    		rimshotPlayer.setVolume(0.3f, 0.3f);
    	}
        
		super.onResume();
	}
	


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		// Setting icon if not already set
		if (facebook == null && facebookShouldBeVisible
				&& menu.findItem(R.id.facebookShare) == null) {
			MenuItem item = menu.add(Menu.NONE, R.id.facebookShare,
							Menu.NONE, getResources().getString(R.string.facebook));
			item.setIcon(R.drawable.ic_menu_facebook);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The menu is shown only on the oneliner view. The share item is added once a joke exists,
		// and only when the layout has no share image.
		if (isFirstView) {
			// Setting icon if not already set
			if (facebook == null && facebookShouldBeVisible
					&& menu.findItem(R.id.facebookShare) == null) {
				MenuItem item = menu.add(Menu.NONE, R.id.facebookShare,
						Menu.NONE, getResources().getString(R.string.facebook));
				item.setIcon(R.drawable.ic_menu_facebook);
			}
			return super.onPrepareOptionsMenu(menu);
		} else {
			// Don't show the options menu if we are not on the first view
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.information:
			info();
			break;
		case R.id.settings:
			settings();
			break;
		case R.id.facebookShare:
			shareOnFacebook();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Start info view.
	 */
	private void info() {
		// The flag changes right after the first half starts. Touches, keys and menus already
		// follow the new view while the flip is still running.
		applyRotation(0, 90);
		isFirstView = false;
	}

	/**
	 * Start Preferences view
	 */
	private void settings() {
		Intent prefs = new Intent(this, PreferencesActivity.class);
		startActivity(prefs);
	}
	
	/**
	 * Go back to first view
	 */
	private void back() {
		applyRotation(0, -90);
		isFirstView = true;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Play buttonsound
	 */
	private void playRimshot() {
		// A tap while the rimshot is playing is ignored rather than restarting it.
		if (!rimshotPlayer.isPlaying()) {
			rimshotPlayer.seekTo(0);
			rimshotPlayer.start();
		}
	}
	
	/**
	 * Play joke sound
	 */
	private void playJokeSound() {
		if (preferences.getBoolean("playSounds", true)) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					MediaPlayer jokeSoundPlayer;
					// A random player is picked off the UI thread, retrying while the picked one
					// is still playing. This holds the activity's lock, as onPause does while it
					// releases the players and drops the list; the wait between tries lets a pause
					// in, and the thread then stops.
					synchronized (main.this) {
						if (jokesounds == null) {
							return;
						}
						jokeSoundPlayer = jokesounds.get(r.nextInt(jokesounds.size()));
						while (jokeSoundPlayer.isPlaying()) {
							try {
								main.this.wait(1);
							} catch (InterruptedException ie) {
								return;
							}
							if (jokesounds == null) {
								return;
							}
							jokeSoundPlayer = jokesounds.get(r.nextInt(jokesounds.size()));
						}
						jokeSoundPlayer.seekTo(0);
						jokeSoundPlayer.start();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Creates a new joke randomly picked from a list of oneliners.
	 * Sets the text for the oneliner field.
	 */
	private void newJoke() {
		facebookShouldBeVisible = true;
		welcomeScreen = false;
		
		playJokeSound();
		
		if (facebook != null && facebook.getVisibility() == View.INVISIBLE) {
			facebook.setVisibility(View.VISIBLE);
		}
		
		if (rimshotButton.getVisibility() == View.GONE) {
			rimshotButton.setVisibility(View.VISIBLE);
		}
		
		String oneliner = null;
		try {
			// remove(0) on an empty list throws IndexOutOfBoundsException. The catch refills and
			// reshuffles from the full array, so no joke repeats until all have been shown. If the
			// array itself is empty, the second remove throws as well.
			oneliner = oneliners.remove(0);
		} catch (IndexOutOfBoundsException ioe) {
			createShuffledList();
			oneliner = oneliners.remove(0);
		}
		oneLiner.setText(oneliner);
		// The button caption is picked at random for each joke.
		newOneLinerButton.setText(buttontexts[r.nextInt(buttontexts.length)]);
	}

	/**
	 * Will bring up the facebook share dialog
	 */
	private void shareOnFacebook() {		
		Intent facebook = new Intent(this, no.fendevel.rroneliner.Facebook.class);
		facebook.putExtra(
						"url",
						String.format(
										"http://www.broadcaster.example/saus/ws/facebookshare/fb.php?action=facebookshare&facebooktitle=Radioresepsjonens+Oneliner-app&facebookdescription=%s&facebookimgurl=http://broadcaster.example/saus/facebook/facebookshare.gif&facebookreturnurl=http://broadcaster.example/na-ogsa-pa-android/",
										URLEncoder.encode(oneLiner.getText().toString())));
		startActivity(facebook);
	}
}
