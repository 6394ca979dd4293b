package ch.melravik.android.waypointng.base.exception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.login.LoginActivity;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.web.WebManager;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.ThemeManager;

/**
 * Screen shown after a crash. It shows the report passed in the "crashed" extra and lets the user
 * close the app or restart it, optionally emailing the report first.
 */
public class ExceptionHandlingActivity
	extends Activity
	implements 	View.OnClickListener,
				CompoundButton.OnCheckedChangeListener
{
	private Button btnClose;
	private Button	btnRestart;
	private Switch swtSendEmail;
	private EditText txtReport;
	private WaypointRuntimeData wrd;

	/**
	 * Records which button was pressed, so onActivityResult can choose between restarting and just
	 * finishing once the email app returns.
	 */
	boolean restart =false;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		//Settings are reloaded from preferences and the theme is applied
		wrd = new WaypointRuntimeData();
		wrd.wsp = WaypointPreferenceManager.getDefaultSharedPreferences( this );
		setTheme( ThemeManager.getStyleForTheme( this, wrd ) );
		setContentView( R.layout.activity_exception_handling );

		txtReport = (EditText) findViewById( R.id.txtReport );
		// The report comes from the "crashed" extra set by WaypointUncaughtExceptionHandler. A
		// missing extra gives null, which leaves the field empty.
		txtReport.setText( getIntent().getStringExtra("crashed") );

		btnClose = (Button) findViewById( R.id.btnClose );
		btnRestart = (Button) findViewById( R.id.btnRestart );
		swtSendEmail = (Switch) findViewById( R.id.swtSendReportToMe );
		swtSendEmail.setChecked( wrd.wsp.isSendExceptionEmail() );

		btnClose.setOnClickListener( this );
		btnRestart.setOnClickListener( this );
		swtSendEmail.setOnCheckedChangeListener( this );
	}

	@Override
	public void onClick( View v )
	{
		if( v == btnClose )
		{
			restart =false;

			if( swtSendEmail.isChecked() )
			{
				WebManager.sendEmail( this, getString( R.string.lbl_waypoint_exception ), txtReport.getText().toString() );
			}
			else
			{
				finish();
			}
		}
		else if( v == btnRestart )
		{
			restart = true;

			// When emailing, nothing is finished or restarted here. onActivityResult with request
			// code 1009 acts on the restart flag instead.
			if( swtSendEmail.isChecked() )
			{
				WebManager.sendEmail( this, getString( R.string.lbl_waypoint_exception ), txtReport.getText().toString() );
			}
			else
			{
				startWaypoint();
			}
		}
	}

	/**
	 * Implementation of onActivityResult.
	 * Is called when an other App has been called and thus the exceptionActivity is stopped.
	 *
	 * Request code is evaluated for restarting behavior.
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Only request code 1009 is handled. Any other result leaves this screen open.
		switch( requestCode )
		{
			case Constants.WP_ACTIVITY_EMAIL:
				if( restart )
				{
					//first finish this activity, then start login activity
					finish();
					startWaypoint();
				}
				else
				{
					finish();
				}
				break;
		}
	}

	/**
	 * Implementation of onKeyDown to override the default back button behavior.
	 * The back button finishes this activity and returns to the Waypoint auth screen.
	 *
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Back always finishes and starts login, whatever the restart flag or switch says.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			finish();
			startWaypoint();

			return true;
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	{
		// The switch is persisted at once, so the choice is loaded again the next time this screen
		// opens.
		wrd.wsp.setSendExceptionEmail( isChecked );
		wrd.wsp = WaypointPreferenceManager.commitAndGetDefaultSharedPreferences( this, wrd.wsp );
	}

	/**
	 * Starts the login activity in a new task.
	 */
	private void startWaypoint()
	{
		Intent i = new Intent( this, LoginActivity.class );
		i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( i );
	}
}
