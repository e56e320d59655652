/*
 * Asks for a review code and checks it with LicenseControl.IsPromoCodeCorrect. A correct code
 * finishes with RESULT_OK and Cancel finishes with RESULT_CANCELED. A wrong code or a failed check
 * shows a toast and keeps the dialog open for another try.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DialogReviewCodeActivity extends Activity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialog_review_code);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_info);

		TextView txtInetAck = (TextView) findViewById(R.id.username_view);
		txtInetAck.setText(R.string.text_review_enter_code);

		Button btnOK = (Button) findViewById(R.id.btnOkCode);
		btnOK.setOnClickListener(this);

		Button btnCancel = (Button) findViewById(R.id.btnCancelCode);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by comparing the clicked view with the view found for each id.
		if (v == findViewById(R.id.btnOkCode)) {
			EditText txtEdit = (EditText) findViewById(R.id.username_edit);
			CharSequence reviewCode = txtEdit.getText();
			// Any exception from the check, not only a network one, is logged and reported with
			// the no-connection message. The dialog stays open and no result is set.
			try {
				if (LicenseControl.IsPromoCodeCorrect(reviewCode, this)) {
					setResult(RESULT_OK);
					finish();
				} else
					Toast.makeText(this,
							getString(R.string.text_review_bad_code),
							Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				SystemOperations.ShowLog("touchretouch",
						"can't check promo code");
				Toast.makeText(
						this,
						getString(R.string.text_review_no_internet_connection),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == findViewById(R.id.btnCancelCode)) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
