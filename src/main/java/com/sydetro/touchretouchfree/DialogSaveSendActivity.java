/*
 * Shows the save or send choices from the "save_items" extra under a heading that states the image
 * size. A tap stores the zero-based row index in the static ClickedItem and finishes with
 * RESULT_OK.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class DialogSaveSendActivity extends Activity implements
		AdapterView.OnItemClickListener {

	public static int ClickedItem = -1;

	public static final String EXTRA_CLICKED_ITEM = "clicked_item";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialog_save_send);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_info);

		ListView lv = (ListView) findViewById(R.id.save_list);
		lv.setOnItemClickListener(this);

		ArrayList<String> items = getIntent().getStringArrayListExtra(
				"save_items");

		lv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items));

		// Missing "width" or "height" extras default to 0, so the heading then ends in " (0x0)";
		// with 1024 and 768 it ends in " (1024x768)". The window title is cleared because the
		// heading appears in the layout's own save_title view.
		int w = getIntent().getIntExtra("width", 0);
		int h = getIntent().getIntExtra("height", 0);
		TextView txt = (TextView) findViewById(R.id.save_title);
		txt.setText(getString(R.string.select_save_dialog_title) + " (" + w
				+ "x" + h + ")");
		setTitle("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		setResult(RESULT_OK);

		ClickedItem = position;
		finish();
	}

}
