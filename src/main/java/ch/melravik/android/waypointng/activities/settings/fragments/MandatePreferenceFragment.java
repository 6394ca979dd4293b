/*
 * Builds in code a preference screen showing the current mandate, its contact data and its users,
 * all read from the application's runtime data when the fragment is created. The billing base
 * value is the only editable entry. A change is parsed, stored in the runtime data, committed
 * through WaypointPreferenceManager and then sent to the server by an AsyncUpdateMandate task.
 * That task reports back through the two AsyncUpdateMandateCallback methods, which close the
 * progress dialog opened before the task started and show a toast with the outcome. Buttons open
 * the signup and invite web pages, and the home item returns to ReportActivityNG.
 */
package ch.melravik.android.waypointng.activities.settings.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.MenuItem;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.WaypointApplication;
import ch.melravik.android.waypointng.activities.reports.ReportActivityNG;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.web.WebManager;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.ToastManager;
import ch.melravik.android.waypointng.lib.dialog.ProgressDialogManager;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateMandate;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateMandateCallback;

import java.text.NumberFormat;

/**
 * This fragment shows all the mandate information including billing data.
 * 
 *
 */
public class MandatePreferenceFragment extends
		BasePreferenceFragment implements AsyncUpdateMandateCallback {

	/**
	 * Kept after the task starts so that doneUpdateMandate can read its nResult.
	 */
	AsyncUpdateMandate asyncUpdateMandate;
	/**
	 * Set in onCreate, and read by every listener and by saveBillingValue, so none of them may run
	 * before onCreate.
	 */
	WaypointRuntimeData wrd;
	/**
	 * Opened in saveBillingValue and cancelled by either callback.
	 */
	ProgressDialog progressDialog;

	/**
	 * Empty constructor
	 */
	public MandatePreferenceFragment() {
	}

	/**
	 * The dialog is opened before the task starts because both callbacks cancel it. Mandate id and
	 * billing value are passed to the task as strings, so id 7 and value 85.5 become "7" and
	 * "85.5".
	 */
	private void saveBillingValue() {
		// Show a progress dialog to ensure the user is waiting for the
		// server to respond...
		progressDialog = ProgressDialogManager
				.show(getActivity(), getString(R.string.msg_wait_saving));

		asyncUpdateMandate = new AsyncUpdateMandate(
				getActivity(), this, wrd, Integer.toString(wrd.wbd.mandate.mandateId),
				Double.toString(wrd.wbd.mandate.billingBaseValue));
		asyncUpdateMandate.execute();		
	}
	
	/**
	 * This method is called when the fragment is created.
	 * @param savedInstanceState The bundle containing the fragment state. Null if brand new.
	 * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wrd = ((WaypointApplication) getActivity().getApplication()).getWrd();


		final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());		
		PreferenceCategory prefCateg = new PreferenceCategory(getActivity());
		prefCateg.setTitle("Mandate information");
		root.addPreference(prefCateg);
		
		// Mandate name
		Preference mandateName = new Preference(getActivity());
		mandateName.setTitle(getString(R.string.lbl_mandate_name));
		mandateName.setSummary(wrd.wbd . mandate.mandate);
		prefCateg.addPreference(mandateName);		

		// Mandate Details
		Preference edtMandateDetails = new Preference(getActivity());
		edtMandateDetails.setTitle("Mandate details");
		
		// Clients and projects count
		int nProjectCnt = 0;
		// Adds up the projects of every client, so clients with 3 and 4 projects give 7. With no
		// clients the count stays 0.
		for(int i = 0; i < wrd.wbd . clients.size(); i++) {
			nProjectCnt += wrd.wbd . clients.get(i).projects.size();
		}
		
		// Check if we have a limited user count or no limit
		String sUserCount = wrd.wbd . mandate.maxUser > 0 ?
				Integer.toString(wrd.wbd . mandate.maxUser) + " " + getString(R.string.lbl_available) :
				"unlimited";
		
		// Show mandate summary
		String sSummary = getString(R.string.lbl_id) + ": " + Integer.toString(wrd.wbd . mandate.mandateId) + "\n" +
				getString(R.string.lbl_active) + ": " + (wrd.wbd . mandate.active ? getString(R.string.lbl_yes) : getString(R.string.lbl_no)) + "\n" +
				getString(R.string.lbl_user_count) + ": " + Integer.toString(wrd.wbd . mandate.users.size()) + " " + getString(R.string.lbl_of) + " " + sUserCount + "\n" +
				getString(R.string.lbl_clients) + ": " + Integer.toString(wrd.wbd . clients.size()) + "\n" +
				getString(R.string.lbl_projects) + ": " + Integer.toString(nProjectCnt) + "";
				
		// The user line reads 3, then the "of" label, then 5 and the available label when there
		// are 3 users and maxUser is 5. When maxUser is 0 or less, the 3 is followed by the "of"
		// label and unlimited.
		edtMandateDetails.setSummary(sSummary);
		prefCateg.addPreference(edtMandateDetails);
		
		// Billing Base Value
		final EditTextPreference edtMandateBillingBase = new EditTextPreference(getActivity());
		// Limits the keyboard to digits and a decimal point, but the text is still checked by
		// parseDouble in the listener.
		edtMandateBillingBase.getEditText().setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edtMandateBillingBase.setTitle(getString(R.string.lbl_mandate_billing_base_value));
		edtMandateBillingBase.setSummary(NumberFormat.getCurrencyInstance().format(wrd.wbd . mandate.billingBaseValue) + " " + getString(R.string.lbl_per_hour));
		edtMandateBillingBase.setDialogTitle( getString(R.string.lbl_mandate_billing_base_value) + " " + getString(R.string.lbl_in) + " " + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() );
		// Fills the dialog with the stored value so that editing starts from it.
		edtMandateBillingBase.setText( Double.toString(wrd.wbd  . mandate.billingBaseValue) );
		edtMandateBillingBase.setOnPreferenceChangeListener( new OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				// Empty input leaves the stored value untouched and nothing is sent. Other text that
				// is no number (e.g. a lone ".") is refused: returning false keeps the old text.
				// Returning true lets the preference keep the entered text.
				if (!newValue.toString().equals("")) {
					
					// Store locally
					try {
						// Only a value that parses is written to the runtime data. The local
						// commit runs before the server call and does not depend on its result.
						wrd.wbd . mandate.billingBaseValue = Double.parseDouble(newValue.toString());
					} catch (NumberFormatException e) {
						return false;
					}
					WaypointPreferenceManager.commitBasicData(getActivity(), wrd.wbd );
					
					// update summary
					edtMandateBillingBase.setSummary(NumberFormat.getCurrencyInstance().format(wrd.wbd . mandate.billingBaseValue));
					
					// Save to server
					saveBillingValue();
				}

				return true;
			}
		});
		prefCateg.addPreference(edtMandateBillingBase);
	
		// Create a new mandate button
		Preference btnCreateMandate = new Preference(getActivity());
		btnCreateMandate.setTitle(getString(R.string.lbl_request_mandate));
		btnCreateMandate.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// Opens the signup server address, in the external browser or not, as the web
				// settings choose.
				WebManager.openWebsite(getActivity(), wrd.wsp.getSignupServer(), wrd.wsp.isExternalBrowser());
				
				return true;
			}
		});
		prefCateg.addPreference(btnCreateMandate);
		

		// Contact information
		
		PreferenceCategory prefCategContact = new PreferenceCategory(getActivity());
		prefCategContact.setTitle("Contact information");
		root.addPreference(prefCategContact);

		// Prename
		Preference edtContactPrename = new Preference(getActivity());
		edtContactPrename.setTitle(getString(R.string.lbl_prename));
		edtContactPrename.setSummary(wrd.wbd . mandate.billPrename);
		prefCategContact.addPreference(edtContactPrename);

		// Surname
		Preference edtContactSurname = new Preference(getActivity());
		edtContactSurname.setTitle(getString(R.string.lbl_name));
		edtContactSurname.setSummary(wrd.wbd . mandate.billName);
		prefCategContact.addPreference(edtContactSurname);

		// Email
		Preference edtContactEmail = new Preference(getActivity());
		edtContactEmail.setTitle(getString(R.string.lbl_email));
		edtContactEmail.setSummary(wrd.wbd . mandate.billEmail);
		prefCategContact.addPreference(edtContactEmail);

		
		// User information
		PreferenceCategory pcUsers = new PreferenceCategory(getActivity());
		pcUsers.setTitle(getString(R.string.lbl_user));
		root.addPreference(pcUsers);
		
		Preference scrCurrentUsers = new Preference(getActivity());
		scrCurrentUsers.setTitle(getString(R.string.lbl_current_user));
		scrCurrentUsers.setSummary( wrd.wld.username );
		pcUsers.addPreference(scrCurrentUsers);

		
		PreferenceScreen scrViewUsers = getPreferenceManager().createPreferenceScreen(getActivity());
		scrViewUsers.setTitle(getString(R.string.lbl_view_users));
		// The target fragment is named by its full class name in a string, so moving or renaming
		// UsersPreferenceFragment means changing this text as well.
		scrViewUsers.setFragment("ch.melravik.android.waypointng.activities.settings.fragments.UsersPreferenceFragment");
		pcUsers.addPreference(scrViewUsers);
		
		Preference btnInviteUser = new Preference(getActivity());
		btnInviteUser.setTitle(getString(R.string.lbl_invite_user));
		btnInviteUser.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// Joins the signup server, the invite path, the logged-in user's id and "/false".
				// For user id 42 the address ends in "42/false".
				String sURL = wrd.wsp.getSignupServer() + wrd.wsp.getInviteUserUrl() + Integer.toString( wrd.wld.userID ) + "/false";
				
				WebManager.openWebsite(getActivity(), sURL, wrd.wsp.isExternalBrowser());

				return true;
			}
		});
		pcUsers.addPreference(btnInviteUser);

		// Installed only after all three categories have been filled.
		setPreferenceScreen(root);

	}
	
	/**
	 * This method is executed when the user selects a menu item.
	 * 
	 * @see android.preference.PreferenceFragment#onOptionsItemSelected()
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet;
		int id = item.getItemId();
		if (id == android.R.id.home) {

			// Returns to the reports screen and passes the same runtime data as the "wrd" extra.
			Intent reportIntent = new Intent(getActivity(),
					ReportActivityNG.class).putExtra("wrd", wrd);
			startActivity(reportIntent);			
			bRet = true;
			
		} else {
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}
	
	@Override
	public void doneUpdateMandate() {
		
		progressDialog.cancel();
		
		// Reads the finished task's result: Constants.WP_OK shows the saved message, and any other
		// value shows the error message.
		ToastManager.showToast(getActivity(), getString(asyncUpdateMandate.nResult == Constants.WP_OK ? R.string.msg_saving_ok : R.string.msg_saving_error));	

	}

	@Override
	public void onExceptionUpdateMandate(Exception ex) {
		
		// A failed task also closes the dialog, so the user is not left waiting, and only the
		// error toast is shown.
		progressDialog.cancel();
		
		ToastManager.showToast(getActivity(), getString(R.string.msg_saving_error));		
	}

}
