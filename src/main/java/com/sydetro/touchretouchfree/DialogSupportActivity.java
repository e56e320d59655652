/*
 * Shows the strings from the "resol_items" extra in the dialog_resolution layout, using the same
 * extra key and layout as DialogResolutionActivity but a plain adapter, so every row can be
 * tapped. A tap stores the zero-based row index in the static ClickedItem and finishes with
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

import java.util.ArrayList;

public class DialogSupportActivity extends Activity implements
		AdapterView.OnItemClickListener {

	public static int ClickedItem = -1;

	public static final String EXTRA_CLICKED_ITEM = "clicked_item";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialog_resolution);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_info);

		ListView lv = (ListView) findViewById(R.id.resol_list);
		lv.setOnItemClickListener(this);

		ArrayList<String> items = getIntent().getStringArrayListExtra(
				"resol_items");

		lv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		setResult(RESULT_OK);

		ClickedItem = position;

		finish();
	}

}
