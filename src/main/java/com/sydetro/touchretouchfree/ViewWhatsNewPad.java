/*
 * Shows the large-screen What's New layout and nothing else; it keeps no state and handles no
 * input.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.os.Bundle;

/**
 * The pad version of ViewWhatsNewActivity: only shows a fixed layout; no controls are wired up.
 */
public class ViewWhatsNewPad extends Activity
{
    @Override
protected void onCreate(Bundle icicle)
    {
super.onCreate(icicle);

setContentView(R.layout.view_whats_new_pad);
}

	
}
