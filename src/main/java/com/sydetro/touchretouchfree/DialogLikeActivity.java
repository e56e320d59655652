/*
 * Lists the strings passed in the "like_items" extra. A tap stores a code for the row in the
 * static ClickedItem and finishes with RESULT_OK, so the choice travels only in that static field
 * and not in a result Intent.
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

public class DialogLikeActivity extends Activity implements AdapterView.OnItemClickListener {

	public static int ClickedItem = -1;
	
	public static final String EXTRA_CLICKED_ITEM = "clicked_item";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialog_like);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
		
		ListView lv = (ListView) findViewById(R.id.save_list);
		lv.setOnItemClickListener(this);
		
		ArrayList<String> items = getIntent().getStringArrayListExtra("like_items");
		
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		
		setTitle(getString(R.string.select_like_dialog));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setResult(RESULT_OK);
		
		// like items are numbered starting from 1001
		ClickedItem = position + FirstPageActivity.LIKE_FACEBOOK;
		SystemOperations.ShowLog("touchretouch", "clicked Item = " + ClickedItem);
		setResult(RESULT_OK);
        finish();
	}

}
