package no.fendevel.rroneliner;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the settings of R.xml.settings, which main reads when it resumes.
 */
public class PreferencesActivity extends PreferenceActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
