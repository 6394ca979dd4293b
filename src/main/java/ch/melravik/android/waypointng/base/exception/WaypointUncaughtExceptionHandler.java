/*
 * Turns an uncaught throwable into a crash report and a relaunch. uncaughtException first writes
 * the plain stack trace to stdout, logcat and a log file. It then builds a longer report with the
 * stack trace, the direct cause, and device and firmware fields. That report is handed to
 * ExceptionHandlingActivity as its "crashed" extra, and the activity is scheduled through
 * AlarmManager. Only after that is the throwable passed to the previous handler and the process
 * exited, so the alarm outlives the crashed process and opens the report screen about 1.5 seconds
 * later.
 */
package ch.melravik.android.waypointng.base.exception;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.logger.LogManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Handler for uncaught exceptions.
 * Logs exceptions to file and force restarts app.
 */
public class WaypointUncaughtExceptionHandler
	implements
		Thread.UncaughtExceptionHandler
{
	/**
	 * Handler that was installed before this one; it still receives each throwable after the log
	 * and relaunch have been set up.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;
	/**
	 * Used for string resources, for the alarm service and as the context of the scheduled intent.
	 */
	private Context context;

	public WaypointUncaughtExceptionHandler( Context context, Thread.UncaughtExceptionHandler defaultUEH )
	{
		this.context = context;
		this.defaultUEH = defaultUEH;
	}

	/**
	 * Main method must be implemented for class to implement the
	 * Thread.UncaughtExceptionHandler interface.
	 *
	 * Uncaught exceptions are logged and the app is restarted to continue with a clean state.
	 *
	 * @param t
	 * @param throwable
	 */
	@Override
	public void uncaughtException( Thread t, Throwable throwable )
	{
		// Logging and scheduling come first so they are done before the previous handler runs and
		// System.exit ends the process.
		logException2File( throwable );
		restartWithExceptionActivity( throwable );

		defaultUEH.uncaughtException( t, throwable );

		//Force closure of the process
		System.exit( 2 );
	}

	/**
	 * Writes an uncaughtException to file.
	 *
	 * @param throwable
	 */
	private void logException2File( Throwable throwable )
	{
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter( writer );
		// Renders the full trace, including chained causes, into the string writer.
		throwable.printStackTrace( printWriter );

		String sException = writer.toString();
		System.out.println( sException );
		Log.d( context.getString( R.string.lbl_waypoint ), sException );

		// The same text also goes through LogManager to the log file named uncaught_exceptions.
		LogManager.log2File( "uncaught_exceptions", sException );
	}

	/**
	 * Starts a new activity that informs the user about the caught exception.
	 * Waits before execution to enable calling activity to close down first.
	 */
	private void restartWithExceptionActivity( Throwable throwable )
	{
		String SINGLE_LINE_SEP = "\n";
		String DOUBLE_LINE_SEP = SINGLE_LINE_SEP + SINGLE_LINE_SEP;
		String SPACE = "    ";

		StackTraceElement[] stackTrace = throwable.getStackTrace();
		// The report opens with the throwable's toString, its class name and message, followed by
		// labelled sections that are each closed by sectionSeparator.
		StringBuffer report = new StringBuffer( throwable.toString() );

		String sectionSeparator = context.getString( R.string.lbl_exhandlinglog_head ) + DOUBLE_LINE_SEP;

		//Stacktrace
		report.append( DOUBLE_LINE_SEP );
		report.append( context.getString( R.string.lbl_exhandlinglog_head_stack_trace ) + DOUBLE_LINE_SEP );

		// One frame per line, indented by four spaces; an empty trace leaves only the heading.
		for( int i=0; i < stackTrace.length; i++ )
		{
			report.append( SPACE );
			report.append( stackTrace[ i ].toString() );
			report.append( SINGLE_LINE_SEP );
		}
		report.append( sectionSeparator );

		//Cause
		report.append( context.getString( R.string.lbl_exhandlinglog_head_cause ) + DOUBLE_LINE_SEP );
		// Only the direct cause is written, without deeper causes; when there is none, the cause
		// heading is followed directly by the separator.
		Throwable cause = throwable.getCause();

		if( cause != null )
		{
			report.append( cause.toString() );
			report.append( DOUBLE_LINE_SEP );
			stackTrace = cause.getStackTrace();

			for( int i=0; i < stackTrace.length; i++ )
			{
				report.append( SPACE );
				report.append( stackTrace[ i ].toString() );
				report.append( SINGLE_LINE_SEP );
			}
		}
		report.append( sectionSeparator );

		//Device
		report.append( context.getString( R.string.lbl_exhandlinglog_head_device ) + DOUBLE_LINE_SEP );

		report.append( context.getString( R.string.lbl_exhandlinglog_brand ) );
		report.append( Build.BRAND );
		report.append( SINGLE_LINE_SEP );
		report.append( context.getString( R.string.lbl_exhandlinglog_device ) );
		report.append( Build.DEVICE );
		report.append( SINGLE_LINE_SEP );
		report.append( context.getString( R.string.lbl_exhandlinglog_model ) );
		report.append( Build.MODEL );
		report.append( SINGLE_LINE_SEP );
		report.append( context.getString( R.string.lbl_exhandlinglog_id ) );
		report.append( Build.ID );
		report.append( SINGLE_LINE_SEP );
		report.append( context.getString( R.string.lbl_exhandlinglog_product ) );
		report.append( Build.PRODUCT );
		report.append( SINGLE_LINE_SEP );

		report.append( sectionSeparator );

		//Firmware
		report.append( context.getString( R.string.lbl_exhandlinglog_head_firmware ) + DOUBLE_LINE_SEP );

		report.append( context.getString( R.string.lbl_exhandlinglog_sdk ) );
		report.append( Build.VERSION.SDK );
		report.append( SINGLE_LINE_SEP );
		report.append( context.getString( R.string.lbl_exhandlinglog_release ) );
		report.append( Build.VERSION.RELEASE );
		report.append( SINGLE_LINE_SEP );
		report.append( context.getString( R.string.lbl_exhandlinglog_incremental) );
		report.append( Build.VERSION.INCREMENTAL );
		report.append( SINGLE_LINE_SEP );

		report.append( sectionSeparator );

		//Log full report
		Log.e( context.getString( R.string.lbl_exhandlinglog_report ), report.toString() );

		//Restart app
		Intent intent = new Intent( context, ExceptionHandlingActivity.class );
		// The key crashed is the one ExceptionHandlingActivity reads to fill its report text
		// field.
		intent.putExtra( "crashed", report.toString() );
		// FLAG_ONE_SHOT lets this pending intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity( context, Constants.WP_ACTIVITY_UNCAUGHT_EXCEPTION_HANDLING, intent, PendingIntent.FLAG_ONE_SHOT );

		AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
		// Fires 1500 ms from now on the clock counting since boot, waking the device if needed,
		// which leaves the crashing process time to exit before the report screen opens.
		alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1500L, pendingIntent );
	}
}
