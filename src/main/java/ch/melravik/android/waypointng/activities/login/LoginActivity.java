/*
 * Collects mandate, user and password, stores them in the runtime settings and preferences, and
 * runs a LoginManager that reports back through onLoginEvent and onException. After the user and
 * password are accepted, the session and ids are copied from the manager into the login data. Once
 * the waypoints arrive, login and basic data are written to preferences and the timesheet is
 * started for a result. On a fresh start with stay-logged-in set and a stored session id, the
 * saved data is loaded and the timesheet opens without a login. Results from the timesheet or the
 * settings refresh the runtime data and the form fields.
 */
package ch.melravik.android.waypointng.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.WaypointApplication;
import ch.melravik.android.waypointng.activities.settings.WaypointSettingsActivityNG;
import ch.melravik.android.waypointng.activities.timesheet.viewng.TimesheetViewActivityNG;
import ch.melravik.android.waypointng.base.config.WaypointLoginData;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.gui.BaseActivity;
import ch.melravik.android.waypointng.base.types.SETTINGS_STARTED_FROM;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;
import ch.melravik.android.waypointng.lib.login.LoginEvent;
import ch.melravik.android.waypointng.lib.login.LoginManager;
import ch.melravik.android.waypointng.lib.login.LoginManagerCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncBase;

/**
 * Start screen: mandate, user and password, then the LoginManager chain; when it has loaded the
 * basic data the timesheet opens. In demo mode the answers come from the bundled demo files.
 */
public class LoginActivity
	extends BaseActivity
	implements LoginManagerCallback, View.OnClickListener
{
	private EditText txtMandate;
	private EditText txtUser;
	private EditText txtPassword;
	private CheckBox chkStayLoggedIn;
	private ProgressBar prgLogin;
	private Button btnLogin;
	private Button btnDemo;
	private Button btnSettings;

	/**
	 * Kept as a field because onLoginEvent reads the server answer from lm.al; a new manager
	 * replaces it on every login attempt.
	 */
	private LoginManager lm;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_login );

		txtMandate = (EditText) findViewById( R.id.txtMandate );
		txtUser = (EditText) findViewById( R.id.txtUser );
		txtPassword = (EditText) findViewById( R.id.txtPassword );
		chkStayLoggedIn = (CheckBox) findViewById( R.id.chkStayLoggedIn );
		prgLogin = (ProgressBar) findViewById( R.id.prgLogin );
		btnLogin = (Button) findViewById( R.id.btnLogin );
		btnDemo = (Button) findViewById( R.id.btnDemo );
		btnSettings = (Button) findViewById( R.id.btnSettings );

		btnLogin.setOnClickListener( this );
		btnDemo.setOnClickListener( this );
		btnSettings.setOnClickListener( this );
		showSettings();

		// With "stay logged in" a stored session opens the timesheet without asking again.
		WaypointLoginData wld = WaypointPreferenceManager.getLoginData( this );
		// Only on a fresh creation: after recreation savedInstanceState is non-null, so the
		// timesheet is not started a second time. An empty stored session id skips this and leaves
		// the form shown.
		if( savedInstanceState == null && wrd.wsp.isStayLoggedIn() && !wld.sessionID.equals( "" ) )
		{
			wrd.wld = wld;
			wrd.wbd = WaypointPreferenceManager.getBasicData( this );
			startTimesheet();
		}
	}

	/**
	 * Copies the runtime settings into the form; it is called after every change of wrd.wsp so the
	 * fields show what is stored.
	 */
	private void showSettings()
	{
		txtMandate.setText( wrd.wsp.getMandate() );
		txtUser.setText( wrd.wsp.getUser() );
		txtPassword.setText( wrd.wsp.getPassword() );
		chkStayLoggedIn.setChecked( wrd.wsp.isStayLoggedIn() );
	}

	@Override
	public void onClick( View v )
	{
		if( v == btnLogin )
		{
			login( txtMandate.getText().toString(), txtUser.getText().toString(), txtPassword.getText().toString(), false );
		}
		else if( v == btnDemo )
		{
			// Uses the credentials from string resources and sets demo file mode, so the same
			// login chain runs.
			login( getString( R.string.demo_mandate ), getString( R.string.demo_user ), getString( R.string.demo_pwd ), true );
		}
		else if( v == btnSettings )
		{
			((WaypointApplication) getApplication()).settingsStartedFrom = SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_LOGIN;
			((WaypointApplication) getApplication()).setWrd( wrd );
			// The settings screen gets the runtime data both through the application object and as
			// an intent extra; its answer is handled in onActivityResult.
			Intent intent = new Intent( this, WaypointSettingsActivityNG.class );
			intent.putExtra( "startedFrom", SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_LOGIN.ordinal() );
			intent.putExtra( "wrd", wrd );
			startActivityForResult( intent, Constants.WP_ACTIVITY_SETTINGS );
		}
	}

	/**
	 * Stores the credentials and the demo switch, then runs the login chain.
	 */
	private void login( String mandate, String user, String password, boolean demo )
	{
		wrd.wsp.setMandate( mandate );
		wrd.wsp.setUser( user );
		wrd.wsp.setPassword( password );
		wrd.wsp.setStayLoggedIn( chkStayLoggedIn.isChecked() );
		wrd.wsp.setDemoFileMode( demo );
		// The committed settings object replaces wrd.wsp and showSettings then displays it, so
		// after a demo login the form holds the demo credentials.
		wrd.wsp = WaypointPreferenceManager.commitAndGetDefaultSharedPreferences( this, wrd.wsp );
		showSettings();

		lm = new LoginManager( this, wrd, this );
		lm.try2Login();
	}

	private void setFormEnabled( boolean enabled )
	{
		txtMandate.setEnabled( enabled );
		txtUser.setEnabled( enabled );
		txtPassword.setEnabled( enabled );
		btnLogin.setEnabled( enabled );
		btnDemo.setEnabled( enabled );
		// The progress bar is shown exactly while the form is disabled; the settings button is
		// never disabled here.
		prgLogin.setVisibility( enabled ? View.GONE : View.VISIBLE );
	}

	private void startTimesheet()
	{
		((WaypointApplication) getApplication()).setWrd( wrd );
		Intent intent = new Intent( this, TimesheetViewActivityNG.class );
		intent.putExtra( "wrd", wrd );
		startActivityForResult( intent, Constants.WP_ACTIVITY_TIMESHEET_VIEW );
	}

	@Override
	public void onLoginEvent( LoginEvent loginEvent )
	{
		switch( loginEvent )
		{
			case TRYING_TO_LOGIN:
				// The form stays disabled until RESET_SCREEN or onException enables it again.
				setFormEnabled( false );
				break;
			case LOGIN_USER_PWD_OK:
				// The next calls of the chain send these, so they are taken over at once.
				wrd.wld.sessionID = lm.al.sIDSession;
				wrd.wld.userID = Integer.parseInt( lm.al.nIDUser );
				wrd.wld.mandateID = Integer.parseInt( lm.al.nIDMandate );
				wrd.wld.username = lm.al.sUsername;
				wrd.wld.mandate = lm.al.sMandate;
				break;
			case GETTING_WAYPOINTS_OK:
				// Both data sets are written at the end of the chain, so onCreate can later
				// restore them for stay-logged-in.
				WaypointPreferenceManager.commitBasicData( this, wrd.wbd );
				WaypointPreferenceManager.commitLoginData( this, wrd.wld );
				startTimesheet();
				break;
			case RESET_SCREEN:
				setFormEnabled( true );
				break;
			default:
				break;
		}
	}

	@Override
	public void onException( AsyncBase asyncBaseParent, Exception ex )
	{
		// Enables the form before the dialog so the user can retry after closing it.
		setFormEnabled( true );
		DialogManager.showDialogException( this, ex );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// There is no requestCode check: the answers of the timesheet and of the settings screen
		// both land here.
		super.onActivityResult( requestCode, resultCode, data );
		// The timesheet hands back its runtime data on logout; the settings may have changed the
		// stored values.
		if( data != null && data.getSerializableExtra( "wrd" ) != null )
		{
			// A returned wrd replaces the whole runtime data; without one, only the settings are
			// reloaded from preferences.
			wrd = (WaypointRuntimeData) data.getSerializableExtra( "wrd" );
		}
		else
		{
			wrd.wsp = WaypointPreferenceManager.getDefaultSharedPreferences( this );
		}
		showSettings();
	}
}
