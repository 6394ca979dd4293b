/*
 * Supplies the rows of a settings list that shows one kind of base data from the runtime data:
 * clients, workcodes, waypoints, or the projects or offers of one selected client. getEntries
 * picks the backing list by view mode, and getCount and getItem read through it on every call, so
 * rows follow changes made to those lists. getView binds a new or reused row with name and detail
 * text by the same mode, then loads an icon looked up by its themed drawable name. toggle keeps at
 * most one row marked as expanded and asks the list to redraw.
 */
package ch.melravik.android.waypointng.activities.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.types.SETTINGS_VIEW_MODE;
import ch.melravik.android.waypointng.lib.EditTextHelper;
import ch.melravik.android.waypointng.lib.ThemeManager;

import java.util.ArrayList;

public class SettingsData2Adapter          extends BaseAdapter          {
	private WaypointRuntimeData wrd;
	private Context context;
	/**
	 * The default is replaced in the constructor; getEntries treats this mode, and any mode
	 * besides the four it names, as the client list.
	 */
	private SETTINGS_VIEW_MODE nViewMode = SETTINGS_VIEW_MODE.VIEW_MODE_DATA;
	private SettingsData2AdapterCallback  mCallback;

	private boolean[] mExpanded;
	/**
	 * Index into wrd.wbd.clients, read only in the projects and offers modes, where it must be a
	 * valid index or get throws IndexOutOfBoundsException.
	 */
	private int mSelected; 

	public SettingsData2Adapter(Context context, WaypointRuntimeData wrd, SETTINGS_VIEW_MODE nViewMode, SettingsData2AdapterCallback callback, int nSelected) {
		super();
		this.context = context;
		this.wrd = wrd;
		this.nViewMode = nViewMode;
		this.mCallback = callback;
		this.mSelected = nSelected;          

		// getCount reads through getEntries, so wrd, nViewMode and mSelected must already be set
		// here; the array keeps this length even if the list later grows or shrinks.
		this.mExpanded = new boolean[getCount()];
		for (int i=0; i<getCount(); i++){
			mExpanded[i] = false;
		}

	}

	/**
	 * Opens or closes one row and closes all others, so at most one is expanded; for example
	 * {false, true, false} with toggle(0) gives {true, false, false}, and toggle(0) again gives
	 * all false. A position outside the array closes every row.
	 */
	public void toggle(int position) {
		for (int i=0; i<mExpanded.length; i++){
			if (i==position) {mExpanded[i] = !mExpanded[i];} else {mExpanded[i] = false;}
		}
		notifyDataSetChanged();
	} 

	public ArrayList<?> getEntries()
	{
		// Workcodes, waypoints, the selected client's projects, the selected client's offers, and
		// otherwise the clients; the wildcard type lets one method return lists of different
		// element types.
		return ( nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES ? wrd.wbd.workcodes: ( nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WAYPOINTS ? wrd.wbd.waypoints: (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS? wrd.wbd.clients.get(mSelected).projects: (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_OFFERS ? wrd.wbd.clients.get(mSelected).offers : wrd.wbd.clients))));
	}

	@Override
	public int getCount() {          
		return ( getEntries().size());
	}

	@Override
	public Object getItem(int position) {          
		return (getEntries().get(position));
	}

	@Override
	public long getItemId(int position) {          
		return (0);
	}


	@SuppressLint("DefaultLocale")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled convertView skips inflation and still holds the previous row's text and
			// icon, so everything below is set again on every call.
			v = vi.inflate(R.layout.listviewitem_settingsdata2, null);
		}


		LinearLayout ln = (LinearLayout) v;
		ln.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); //Prevents onClick from blocking
		TextView txtName = (TextView) v.findViewById(R.id.text1);
		TextView txtDetails = (TextView) v.findViewById(R.id.text2);
		txtDetails.setFilters(EditTextHelper.getMaxTextLengthFilter(45));
		ImageView img = (ImageView) v.findViewById(R.id.logo);

		if (txtName != null) {
			String sText = "";
			String sText2 = "";

			if ((nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_CLIENTS)                                                                                                                                                 ) {
				sText = wrd.wbd.clients.get(position).client;
				// Detail reads "(<lbl_projects>: 3)" for a client with three projects.
				sText2 = "("+ context.getString( R.string.lbl_projects)+ ": "+wrd.wbd.clients.get(position).projects.size()+")";
			}
			else if ((nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES)                                                                                                                                                 ) {
				sText = wrd.wbd.workcodes.get(position).workcode;
			}
			else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WAYPOINTS)                                 {
				sText = wrd.wbd.waypoints.get(position).name;
				// Detail lists latitude, longitude and radius in Double.toString form; workcodes,
				// projects and offers leave sText2 empty, which clears a recycled row's old
				// detail.
				sText2 = "("+ context.getString( R.string.lbl_lat) +": "+  Double.toString(wrd.wbd.waypoints.get(position).lat)  +", "+ context.getString( R.string.lbl_lng) +": "+  Double.toString(wrd.wbd.waypoints.get(position).lng) +", "+ context.getString( R.string.lbl_rad) +": "+  Double.toString(wrd.wbd.waypoints.get(position).rad)+")";
			}
			else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS){
				sText = wrd.wbd.clients.get(mSelected).projects.get(position).project;
			}
			else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_OFFERS){
				sText = wrd.wbd.clients.get(mSelected).offers.get(position).offer;
			}


			txtName.setText(sText);
			txtDetails.setText(sText2);
		}

		if (img != null) {

			Resources res = context.getResources();
			// "qr" stays the icon for offers and for any mode not matched below.
			String mDrawableName = ThemeManager.getThemedImage(wrd,"qr");

			if             (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_CLIENTS                                      ) {mDrawableName = ThemeManager.getThemedImage(wrd,"person");}
			else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES                                    ) {mDrawableName = ThemeManager.getThemedImage(wrd,"qr");}
			else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WAYPOINTS                                    ) {mDrawableName = ThemeManager.getThemedImage(wrd,"gps_64");}
			else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS                                     ) {mDrawableName = ThemeManager.getThemedImage(wrd,"prj");} 

			// getIdentifier resolves the drawable by name and returns 0 if none exists, in which
			// case getDrawable throws Resources.NotFoundException.
			int resID                           = res.getIdentifier(mDrawableName , "drawable", context.getPackageName());
			@SuppressWarnings("deprecation")
			Drawable drawable = res.getDrawable(resID );

			img.setImageDrawable(drawable);
		}
		return v;
	}
}
