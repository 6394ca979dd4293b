/*
 * Sets up list activities like the other base activities: onCreate loads wrd from preferences or
 * from the intent's wrd extra, applies the theme built from it, and adds the app icon to the
 * action bar.
 */
package ch.melravik.android.waypointng.base.gui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.ThemeManager;

public class BaseListActivity
	extends AppCompatActivity
{
	protected WaypointRuntimeData wrd;
	protected boolean bReloadSettings = false;

	public BaseListActivity( boolean bReloadSettings )
	{
		this.bReloadSettings = bReloadSettings;
	}

	public BaseListActivity()
	{
		// Defaults to reading fresh settings from preferences rather than from the intent.
		this( true );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		if( bReloadSettings )
		{
			wrd = new WaypointRuntimeData();
			wrd.wsp = WaypointPreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		}
		else
		{
			// Expects the starting activity to have put a serializable wrd extra.
			wrd = (WaypointRuntimeData) getIntent().getSerializableExtra( "wrd" );
		}

		setTheme( ThemeManager.getStyleForTheme( this, wrd ) );

		// Light themes show the app icon in the support action bar; with the dark theme it is left
		// unset.
		if( !wrd.wsp.isDarkTheme() )
		{
			getSupportActionBar().setIcon( R.drawable.waypoint );
		}
	}
}
