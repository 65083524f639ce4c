/*
 * Activity that, on creation, shows an empty titled Dialog at 70% opacity, sized 300 by 300 px and
 * placed 100 px from the top-left corner.
 */
package com.renvevio.recruitment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Custom Dialog");

        Window window=dialog.getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        // With TOP|LEFT gravity, lp.x and lp.y act as offsets from the top-left corner rather than
        // from the centre.
        window.setGravity(Gravity.TOP|Gravity.LEFT);
        lp.x=100;
        lp.y=100;
        lp.width=300;
        lp.height=300;
        lp.alpha=0.7f;
        window.setAttributes(lp);

        dialog.show();
    }

}
