/*
 * Builds the alert dialogs that add, edit and delete clients, projects and workcodes, and reads
 * back what the user entered. Each show method inflates a fresh layout and rebinds the view
 * fields, so the getters read the dialog shown most recently, usually from inside its button
 * callback. Both buttons of a dialog go to the one callback, which tells them apart by the button
 * argument Android passes. An entry id of -1 selects the "new" title, and any other id selects the
 * "edit" title.
 */
package ch.melravik.android.waypointng.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.Switch;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.ClientEntry;
import ch.melravik.android.waypointng.base.data.ProjectEntry;
import ch.melravik.android.waypointng.base.data.WorkcodeEntry;
import ch.melravik.android.waypointng.lib.KeyboardManager;

public class ConfigDialogManager extends DialogManager {
    /**
     * Rebound by each show method. Only showConfigWorkcodeDialog sets the billing factor field and
     * the switch.
     */
    private AutoCompleteTextView txtConfig;
    private AutoCompleteTextView txtBillingFactor;
    private Switch swtBillable;

    /**
     * Precondition: one of the show methods has run, since txtConfig is null until then.
     */
    public String getConfig() {
        return txtConfig.getText().toString();
    }

    public String getBillingFactor() {
        // Returns an empty string when no workcode dialog has been shown, because only that dialog
        // assigns the billing factor field. A decimal comma ("1,5") comes back as a point, as the
        // server and Double.parseDouble read it.
        return txtBillingFactor != null ? txtBillingFactor.getText().toString().replace(',', '.') : "";
    }

    /**
     * Reads the switch that only showConfigWorkcodeDialog assigns, so call this only after that
     * dialog was shown.
     */
    public boolean isBillable() {
        return swtBillable.isChecked();
    }

    /**
     * Takes a string resource id and changes only the field of the current dialog, not its
     * TextInputLayout label.
     */
    public void setHint(int hint) {
        txtConfig.setHint(hint);
    }

    /**
     * setCancelable(false) keeps back presses and outside touches from closing the dialog, so the
     * user has to answer Yes or No, and both answers reach callback. The icon variant is picked by
     * wrd.wsp.isDarkTheme().
     */
    public AlertDialog showDeleteConfigDialog(Context context, DialogInterface.OnClickListener callback, String msg, WaypointRuntimeData wrd) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String sMsg = context.getString(R.string.msg_do_you_want_delete);
        sMsg = msg;
        builder.setMessage(sMsg)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.lbl_yes), callback)
                .setNegativeButton(context.getString(R.string.lbl_no), callback)
                .setTitle(context.getString(R.string.lbl_delete))
                .setIcon(wrd.wsp.isDarkTheme() ? R.drawable.delete_24_w : R.drawable.delete_24);
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }

    public AlertDialog showConfigDialog(Context context, Object objConfigItem, ConfigDialogType type
            , DialogInterface.OnClickListener callback
            , int idHint) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // A null root is the usual choice for a dialog body, because AlertDialog attaches the view
        // itself.
        View v = factory.inflate(R.layout.layout_config_edit, null);
        alert.setView(v);
        txtConfig = (AutoCompleteTextView) v.findViewById(R.id.txtConfig);
        TextInputLayout textInputLayout = (TextInputLayout) v.findViewById(R.id.lblConfig);
        // objConfigItem must be the entry class that matches type, or the cast throws
        // ClassCastException. A type that matches no branch leaves the field empty and the title
        // unset.
        if (type == ConfigDialogType.CONFIG_DIALOG_TYPE_CLIENT) {
            txtConfig.setText(((ClientEntry) objConfigItem).client);
            alert.setTitle(context.getString(((ClientEntry) objConfigItem).clientId == -1 ? R.string.lbl_new_client : R.string.lbl_edit_client));
        } else if (type == ConfigDialogType.CONFIG_DIALOG_TYPE_PROJECT) {
            txtConfig.setText(((ProjectEntry) objConfigItem).project);
            alert.setTitle(context.getString(((ProjectEntry) objConfigItem).projectId == -1 ? R.string.lbl_new_project : R.string.lbl_edit_project));
        } else if (type == ConfigDialogType.CONFIG_DIALOG_TYPE_WORKCODE) {
            txtConfig.setText(((WorkcodeEntry) objConfigItem).workcode);
            alert.setTitle(context.getString(((WorkcodeEntry) objConfigItem).workcodeId == -1 ? R.string.lbl_new_workcode : R.string.lbl_edit_workcode));
        }
        txtConfig.setHint(idHint);
        // The hint is set on both the field and its TextInputLayout, which shows it as the
        // floating label.
        textInputLayout.setHint(context.getString(idHint));
        alert.setPositiveButton("OK", callback);
        alert.setNegativeButton("Cancel", callback);
        AlertDialog dlg = alert.show();
        // Runs after show() so the dialog passed in is already on screen.
        KeyboardManager.showKeyboard(dlg, txtConfig);
        return dlg;
    }

    public AlertDialog showConfigWorkcodeDialog(Context context, Object objConfigItem, ConfigDialogType type
            , DialogInterface.OnClickListener callback
            , int idHint, int idHint2) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View v = factory.inflate(R.layout.layout_config_workcode_edit, null);
        alert.setView(v);
        txtConfig = (AutoCompleteTextView) v.findViewById(R.id.txtConfig);
        txtBillingFactor = (AutoCompleteTextView) v.findViewById(R.id.txtBillingFactor);
        swtBillable = (Switch) v.findViewById(R.id.swtBillable);
        // Keeps the billing factor field visible only while the billable switch is on, so its
        // value is edited only for billable workcodes.
        swtBillable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtBillingFactor.setVisibility(View.VISIBLE);
                } else {
                    txtBillingFactor.setVisibility(View.GONE);
                }
            }
        });

        TextInputLayout textInputLayout = (TextInputLayout) v.findViewById(R.id.lblConfig);
        TextInputLayout textInputBillingFactorLayout = (TextInputLayout) v.findViewById(R.id.lblBillingFactor);
        txtConfig.setText(((WorkcodeEntry) objConfigItem).workcode);
        // Double.toString writes a point, for example 1.5 as "1.5" and 1 as "1.0".
        // getBillingFactor also turns a typed comma back into a point.
        txtBillingFactor.setText(Double.toString(((WorkcodeEntry) objConfigItem).billingFactor));
        // Visibility is set directly because setChecked calls the listener only when the checked
        // state actually changes.
        if (((WorkcodeEntry) objConfigItem).billable) {
            txtBillingFactor.setVisibility(View.VISIBLE);
        } else {
            txtBillingFactor.setVisibility(View.GONE);
        }
        swtBillable.setChecked(((WorkcodeEntry) objConfigItem).billable);
        alert.setTitle(context.getString(((WorkcodeEntry) objConfigItem).workcodeId == -1 ? R.string.lbl_new_workcode : R.string.lbl_edit_workcode));

        txtConfig.setHint(idHint);
        // idHint2 labels the billing factor field the same way idHint labels the name field.
        txtBillingFactor.setHint(idHint2);
        textInputLayout.setHint(context.getString(idHint));
        textInputBillingFactorLayout.setHint(context.getString(idHint2));
        alert.setPositiveButton("OK", callback);
        alert.setNegativeButton("Cancel", callback);
        AlertDialog dlg = alert.show();
        KeyboardManager.showKeyboard(dlg, txtConfig);
        return dlg;
    }
}
