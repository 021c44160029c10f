/*
 * Redraws two credential labels on the advanceSettings screen whenever the credentials dialog
 * reports a reset or a save. Both callbacks run the same code. Each label becomes a
 * StringDecoder.dec prefix followed by a string read from the activity's preferences under a
 * decoded key, with a decoded default.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import android.widget.TextView;

import unnamed.CredentialsDialog;
import unnamed.StringDecoder;

public class RefreshListener implements CredentialsDialog.DialogListener {

    private final advanceSettings activity;
    private final TextView firstView;
    private final TextView secondView;

    public RefreshListener(advanceSettings activity, TextView firstTextView, TextView secondTextView) {
        this.activity = activity;
        this.firstView = firstTextView;
        this.secondView = secondTextView;
    }

    /**
     * Preferences are read at the moment of the callback, not cached, so the labels show the
     * latest stored values.
     */
    @Override
    public void onReset() {
        firstView.setText(StringDecoder.dec("", "") + activity.getPref().getString(StringDecoder.dec("", ""), StringDecoder.dec("", "")));
        secondView.setText(StringDecoder.dec("", "") + activity.getPref().getString(StringDecoder.dec("", ""), StringDecoder.dec("", "")));
    }

    @Override
    public void onSaved() {
        firstView.setText(StringDecoder.dec("", "") + activity.getPref().getString(StringDecoder.dec("", ""), StringDecoder.dec("", "")));
        secondView.setText(StringDecoder.dec("", "") + activity.getPref().getString(StringDecoder.dec("", ""), StringDecoder.dec("", "")));
    }
}
