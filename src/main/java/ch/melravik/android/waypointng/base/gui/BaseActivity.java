/*
 * Gives subclasses a WaypointRuntimeData in wrd before they build their views, either freshly
 * loaded from preferences or passed in by the starting activity, and then applies the theme
 * derived from it.
 */
package ch.melravik.android.waypointng.base.gui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.ThemeManager;

/**
 * Base activity. Handles initialization of settings and theme.
 */
public class BaseActivity
	extends AppCompatActivity
{
	protected WaypointRuntimeData wrd;
	protected boolean bReloadSettings = false;

	public BaseActivity( boolean bReloadSettings )
	{
		this.bReloadSettings = bReloadSettings;
	}

	public BaseActivity()
	{
		// Without an argument, settings are reloaded from preferences; a subclass that passes
		// false takes wrd from the intent instead.
		this( true );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		if( bReloadSettings )
		{
			wrd = new WaypointRuntimeData();
			wrd.wsp = WaypointPreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		}
		else
		{
			// Relies on the starting activity having put a serializable wrd extra.
			wrd = (WaypointRuntimeData) getIntent().getSerializableExtra( "wrd" );
		}

		setTheme( ThemeManager.getStyleForTheme( this, wrd ) );
	}
}
