package ch.melravik.android.waypointng.activities.settings.fragments;

import android.os.Bundle;

import ch.melravik.android.waypointng.base.types.SETTINGS_VIEW_MODE;

/**
 * This fragment shows the project preferences.
 * 
 * 
 * @see BaseDataPreferenceFragment
 */
public class ProjectDataPreferenceFragment extends BaseDataPreferenceFragment {


	/**
	 * Constructor, sets the view mode to projects
	 */
	public ProjectDataPreferenceFragment() {
		nViewMode = SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Take over the selected client position if one was passed
		if (this.getArguments() != null) {
			// The client position is read before super.onCreate, so mSelected is already set when
			// the base class's onCreate runs. Bundle.getInt returns 0 when the key is absent.
			mSelected = this.getArguments().getInt("clientPos");
		}
		super.onCreate(savedInstanceState);
	}

	
}
