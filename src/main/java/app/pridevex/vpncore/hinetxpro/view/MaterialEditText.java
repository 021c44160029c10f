/*
 * EditText that can be inflated from XML, with setTintColor tinting its background in one color.
 */
package app.pridevex.vpncore.hinetxpro.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColor(int color) {
        // ColorStateList.valueOf gives the same color for every state, e.g. focused and unfocused
        // alike.
        setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
