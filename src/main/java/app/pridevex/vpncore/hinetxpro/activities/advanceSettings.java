/*
 * Builds the advanced settings screen. onCreate binds the layout's rows, checkboxes, input layouts
 * and text fields into the public arrays, then loads stored values from getConfig() into them.
 * Text watchers and click listeners write each edit straight back through getConfig() setters, so
 * there is no separate save step. One flag from DeviceUtils.isEnabled(), read once in onCreate,
 * locks the screen: when it is true, fields and checkboxes are disabled, row clicks no longer flip
 * options, and the credentials dialog is not shown. RefreshListener receives the dialog's
 * callbacks and redraws the two credential labels.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.CredentialsDialog;
import unnamed.DeviceUtils;
import app.pridevex.vpncore.hinetxpro.R;
import unnamed.Logger;
import unnamed.StringDecoder;

public class advanceSettings extends OpenVPNClientBase {

    /**
     * onCreate fills slots 0 to 8 from nine checkbox ids, and slot 9 stays null. Only slots 1 to 7
     * are loaded from and written to the config.
     */
    public final CheckBox[] checkBoxes = new CheckBox[10];

    /**
     * Only slots 0 to 10 receive the eleven setting rows; the remaining slots stay null.
     */
    public final View[] views = new View[13];
    /**
     * Slot i holds inputField i, and each index maps to one config value through the watchers set
     * up in onCreate.
     */
    public final EditText[] editTexts = new EditText[9];
    public final TextInputLayout[] inputLayouts = new TextInputLayout[9];

    /**
     * These are public loop counters for the four setup loops in onCreate. Because they are
     * fields, they keep their final values after the loops (11, 9, 9 and 9 on a full run). The
     * click lambdas never read them.
     */
    public int viewIndex = 0;
    public int checkIndex = 0;
    public int editIndex = 0;
    public int layoutIndex = 0;

    /**
     * Returns the opposite flag and is used to toggle a checkbox's checked state.
     */
    public final boolean invert(boolean enabled) {
        return (!enabled);
    }

    // A row click flips its checkbox only while the settings are not locked, then stores the state.
    public final void handleRowClick(boolean enabled, View view) {
        // Rows are matched by view id, and only rows 1 to 5 have a branch. Clicks on rows 0 and 6
        // to 10 fall through every test and do nothing.
        if (view.getId() == R.id.settingRow1) {
            if (!enabled) {
                checkBoxes[1].setChecked(invert(checkBoxes[1].isChecked()));
            }
            // The store runs even when the screen is locked, and then it writes back the unchanged
            // state. Example: row 2 is clicked while unlocked with its box unchecked, so the box
            // becomes checked and setOption2Enabled(true) is called.
            getConfig().setOption1Enabled(checkBoxes[1].isChecked());
        } else if (view.getId() == R.id.settingRow2) {
            if (!enabled) {
                checkBoxes[2].setChecked(invert(checkBoxes[2].isChecked()));
            }
            getConfig().setOption2Enabled(checkBoxes[2].isChecked());
        } else if (view.getId() == R.id.settingRow3) {
            if (!enabled) {
                checkBoxes[3].setChecked(invert(checkBoxes[3].isChecked()));
            }
            getConfig().setOption3Enabled(checkBoxes[3].isChecked());
        } else if (view.getId() == R.id.settingRow4) {
            if (!enabled) {
                checkBoxes[4].setChecked(invert(checkBoxes[4].isChecked()));
            }
            getConfig().setOption4Enabled(checkBoxes[4].isChecked());
        } else if (view.getId() == R.id.settingRow5) {
            if (!enabled) {
                checkBoxes[5].setChecked(invert(checkBoxes[5].isChecked()));
            }
            getConfig().setOption5Enabled(checkBoxes[5].isChecked());
        }
    }

    /**
     * A CompoundButton toggles its own state before it calls its click listener, so isChecked()
     * already reports the new value and this method only stores it. Boxes 1 to 7 map to options 1
     * to 7, and boxes 0 and 8 match no branch. Disabled boxes get no clicks, so this runs only
     * while the screen is unlocked.
     */
    public final void handleCheckBoxClick(View view) {
        if (view.getId() == R.id.optionCheckBox1) {
            getConfig().setOption1Enabled(checkBoxes[1].isChecked());
        } else if (view.getId() == R.id.optionCheckBox2) {
            getConfig().setOption2Enabled(checkBoxes[2].isChecked());
        } else if (view.getId() == R.id.optionCheckBox3) {
            getConfig().setOption3Enabled(checkBoxes[3].isChecked());
        } else if (view.getId() == R.id.optionCheckBox4) {
            getConfig().setOption4Enabled(checkBoxes[4].isChecked());
        } else if (view.getId() == R.id.optionCheckBox5) {
            getConfig().setOption5Enabled(checkBoxes[5].isChecked());
        } else if (view.getId() == R.id.optionCheckBox6) {
            getConfig().setOption6Enabled(checkBoxes[6].isChecked());
        } else if (view.getId() == R.id.optionCheckBox7) {
            getConfig().setOption7Enabled(checkBoxes[7].isChecked());
        }
    }

    /**
     * A new dialog is built on every call and given a RefreshListener, so a reset or save inside
     * it redraws the two labels passed in. When the screen is locked the dialog is created but
     * never shown.
     */
    public final void showCredentialsDialog(TextView firstTextView, TextView secondTextView, boolean enabled, View view) {
        CredentialsDialog dialog = new CredentialsDialog(this);
        dialog.setListener(new RefreshListener(this, firstTextView, secondTextView));
        if (!enabled) dialog.show();
    }

    /**
     * Opens OpenVPNClient without a transition animation and finishes this screen before the base
     * class handles back. The toolbar arrow, by contrast, only calls finish().
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, OpenVPNClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config's theme color tints the status bar, toolbar, input box strokes, checkbox
        // buttons and header text, so they all change together.
        getWindow().setStatusBarColor(getConfig().getThemeColor());
        setContentView(R.layout.advance_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(resString(R.string.advanceSettings));
        toolbar.setSubtitle(StringDecoder.dec("", ""));
        toolbar.setBackgroundColor(getConfig().getThemeColor());
        // A light theme gets a black title, subtitle and back arrow; any other theme gets white.
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? R.drawable.ic_arrow_black : R.drawable.ic_arrow_white);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        // All view binding and loading runs inside this try. The first exception skips the rest of
        // setup, so the screen can be left partly bound.
        try {
            // Each id array lines up with its view array: the resource at index i is bound into
            // slot i.
            final int[] viewResources = new int[]{R.id.settingRow0, R.id.settingRow1, R.id.settingRow2, R.id.settingRow3, R.id.settingRow4, R.id.settingRow5, R.id.settingRow6, R.id.settingRow7, R.id.settingRow8, R.id.settingRow9, R.id.settingRow10};
            final int[] checkBoxResources = new int[]{R.id.optionCheckBox0, R.id.optionCheckBox1, R.id.optionCheckBox2, R.id.optionCheckBox3, R.id.optionCheckBox4, R.id.optionCheckBox5, R.id.optionCheckBox6, R.id.optionCheckBox7, R.id.optionCheckBox8};
            final int[] inputLayoutResources = new int[]{R.id.inputLayout0, R.id.inputLayout1, R.id.inputLayout2, R.id.inputLayout3, R.id.inputLayout4, R.id.inputLayout5, R.id.inputLayout6, R.id.inputLayout7, R.id.inputLayout8};
            final int[] editTextResources = new int[]{R.id.inputField0, R.id.inputField1, R.id.inputField2, R.id.inputField3, R.id.inputField4, R.id.inputField5, R.id.inputField6, R.id.inputField7, R.id.inputField8};
            // The lock flag is read once here. The lambdas below capture this local copy, so a
            // later change is only seen when the activity is created again.
            boolean enabled = DeviceUtils.isEnabled();
            // When the lock flag is true every text field is disabled. Every field gets a 9 dip
            // text size either way.
            for (editIndex = 0; editIndex < editTexts.length; editIndex++) {
                editTexts[editIndex] = findViewById(editTextResources[editIndex]);
                editTexts[editIndex].setEnabled(!enabled);
                editTexts[editIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            }
            for (layoutIndex = 0; layoutIndex < inputLayouts.length; layoutIndex++) {
                inputLayouts[layoutIndex] = findViewById(inputLayoutResources[layoutIndex]);
                inputLayouts[layoutIndex].setBoxStrokeColor(getConfig().getThemeColor());
            }
            // Watchers are attached before the fields are filled at the end of onCreate. Each
            // setText there therefore fires onTextChanged and writes the loaded value straight
            // back into the config. Every watcher rereads its whole field, trims it and stores it,
            // and ignores the change offsets it is passed.
            editTexts[0].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    String region = editTexts[0].getText().toString().trim();
                    getConfig().setRegion(region);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            editTexts[1].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    // Fields 1 and 2 together make up the H2 address. Both watchers join the
                    // current IP and port texts with a StringDecoder.dec result between them, so
                    // editing either field rewrites the whole value. During loading, setting field
                    // 1 fires this watcher while field 2 still holds its earlier text; the next
                    // setText on field 2 then stores the full pair.
                    String h2Ip = editTexts[1].getText().toString().trim();
                    String h2Port = editTexts[2].getText().toString().trim();
                    getConfig().setH2Address(h2Ip + StringDecoder.dec("", "") + h2Port);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            editTexts[2].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    String h2Ip = editTexts[1].getText().toString().trim();
                    String h2Port = editTexts[2].getText().toString().trim();
                    getConfig().setH2Address(h2Ip + StringDecoder.dec("", "") + h2Port);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            editTexts[4].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    // Field 3 has no watcher, so the UDP value is read from field 4.
                    String udp = editTexts[4].getText().toString().trim();
                    getConfig().setUdp(udp);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            editTexts[5].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    String udpTimeout = editTexts[5].getText().toString().trim();
                    // An empty field is replaced by a StringDecoder.dec result before parsing. Any
                    // other text that is not a whole integer makes Integer.parseInt throw
                    // NumberFormatException.
                    getConfig().setUdpTimeout(Integer.parseInt(udpTimeout.isEmpty() ? StringDecoder.dec("", "") : udpTimeout));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            editTexts[6].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    String ws = editTexts[6].getText().toString().trim();
                    // The trimmed text is stored as it is, with no format check.
                    getConfig().setWebSocket(ws);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            editTexts[7].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    String dns = editTexts[7].getText().toString().trim();
                    getConfig().setDns(dns);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            editTexts[8].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    String dnsTimeout = editTexts[8].getText().toString().trim();
                    // Same rule as the UDP timeout: empty text uses the StringDecoder.dec
                    // fallback, and any other text must parse as an int.
                    getConfig().setDnsTimeout(Integer.parseInt(dnsTimeout.isEmpty() ? StringDecoder.dec("", "") : dnsTimeout));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // Every row gets a listener. The lambda receives the clicked view, so handleRowClick
            // tells rows apart by id, not by the loop index.
            for (viewIndex = 0; viewIndex < 11; viewIndex++) {
                views[viewIndex] = findViewById(viewResources[viewIndex]);
                views[viewIndex].setOnClickListener(view -> handleRowClick(enabled, view));
            }
            for (checkIndex = 0; checkIndex < 9; checkIndex++) {
                checkBoxes[checkIndex] = findViewById(checkBoxResources[checkIndex]);
                // The method reference passes the clicked box as the view, and its id selects the
                // option to store.
                checkBoxes[checkIndex].setOnClickListener(this::handleCheckBoxClick);
                // Checkboxes follow the same lock as the text fields and take the theme color as
                // their button tint.
                checkBoxes[checkIndex].setEnabled(!enabled);
                checkBoxes[checkIndex].setButtonTintList(ColorStateList.valueOf(getConfig().getThemeColor()));
            }
            TextView cIp = findViewById(R.id.cIpText);
            TextView cPort = findViewById(R.id.cPortText);
            // Each credential label is a StringDecoder.dec prefix plus a preference string read
            // with a decoded key and default. RefreshListener rebuilds both labels with the same
            // expressions after the dialog resets or saves.
            cIp.setText(StringDecoder.dec("", "") + getPref().getString(StringDecoder.dec("", ""), StringDecoder.dec("", "")));
            cPort.setText(StringDecoder.dec("", "") + getPref().getString(StringDecoder.dec("", ""), StringDecoder.dec("", "")));
            // The lambda captures cIp, cPort and the lock flag, so the dialog's listener updates
            // exactly these two views.
            findViewById(R.id.credentialsButton).setOnClickListener(view -> showCredentialsDialog(cIp, cPort, enabled, view));
            // Index 0 fills the field the H2 watchers read as the IP, and index 1 fills the port
            // field.
            final String[] h2Address = getConfig().getH2Address();
            editTexts[0].setText(getConfig().getRegion());
            editTexts[1].setText(h2Address[0]);
            editTexts[2].setText(h2Address[1]);
            editTexts[4].setText(getConfig().getUdp());
            // Timeouts are ints in the config and are shown as their decimal text, which the
            // timeout watchers parse back.
            editTexts[5].setText(String.valueOf(getConfig().getUdpTimeout()));
            editTexts[6].setText(getConfig().getWebSocket());
            editTexts[7].setText(getConfig().getDns());
            editTexts[8].setText(String.valueOf(getConfig().getDnsTimeout()));
            // setChecked in code does not fire a checkbox's click listener, so unlike the text
            // fields, loading these states writes nothing back to the config.
            checkBoxes[1].setChecked(getConfig().isOption1Enabled());
            checkBoxes[2].setChecked(getConfig().isOption2Enabled());
            checkBoxes[3].setChecked(getConfig().isOption3Enabled());
            checkBoxes[4].setChecked(getConfig().isOption4Enabled());
            checkBoxes[5].setChecked(getConfig().isOption5Enabled());
            checkBoxes[6].setChecked(getConfig().isOption6Enabled());
            checkBoxes[7].setChecked(getConfig().isOption7Enabled());
            ((TextView) findViewById(R.id.headerText)).setTextColor(getConfig().getThemeColor());
        } catch (Exception e) {
            // Shows a toast with the exception's message, using a StringDecoder.dec result as the
            // first argument.
            Logger.showToast(StringDecoder.dec("", ""), e.getMessage());
        }
    }
}
