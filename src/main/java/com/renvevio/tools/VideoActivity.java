/*
 * Activity whose onCreate only runs the platform setup and sets no layout, so it shows an empty
 * window; its view fields are never assigned.
 */
package com.renvevio.tools;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

public class VideoActivity extends Activity{
    private SurfaceView surfaceView;
    private RelativeLayout rootLayout;
    ActionBar actionBar;
    private String videoUrl;
    private String tag = VideoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
