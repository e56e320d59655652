/*
 * Lists the strings from the "resol_items" extra through an adapter that leaves only the last row
 * tappable. A tap stores the row index in the static ClickedItem and finishes with RESULT_OK, so
 * the choice is passed through that static field and not through a result Intent.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class DialogResolutionActivity extends Activity implements AdapterView.OnItemClickListener {

	class MenuAdapter extends ArrayAdapter<String> {

		public MenuAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		// only the last item is enabled
		@Override
		public boolean isEnabled(int position) {
			// With three rows only position 2 returns true. Disabled rows never reach onItemClick,
			// so ClickedItem can only become getCount() - 1, and an empty list has no enabled row
			// at all.
			int i = this.getCount();
			if (position == (i - 1))
				return true;
			return false;
		}

	}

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

		lv.setAdapter(new MenuAdapter(this,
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
