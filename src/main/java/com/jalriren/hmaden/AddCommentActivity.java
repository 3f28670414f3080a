/*
 * Collects a name and a comment for the item whose id arrives in the intent, checks both, and
 * posts them through APIClient on a background AsyncTask. The comment text is escaped by convert
 * before the empty check and the upload, while the name is sent as typed. A status of "done"
 * closes the screen after a success toast; any other status keeps it open with an error toast.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.jalriren.hmaden.api.APIClient;

public class AddCommentActivity extends Activity {

	private int response;
	private EditText name;
	private EditText comment;
	private ProgressDialog pd;
	private String commentText;
	private int id;
	private boolean market;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_comment);
		// "id" must be present in the extras; it names the item the comment is attached to.
		id = getIntent().getExtras().getInt("id");
		// CommentActivity always passes "market", true when it lists a market item's comments.
		market = getIntent().getBooleanExtra("market", false);
		comment = (EditText) findViewById(R.id.comment);
		name = (EditText) findViewById(R.id.name);
		comment.setSingleLine(false);
	}

	public void comment(View v) {
		final String nameT = name.getText().toString();
		commentText = comment.getText().toString();
		commentText = convert(commentText);
		if (nameT.equals("")) {
			Toast.makeText(AddCommentActivity.this, "من فضلك ادخل الاسم", Toast.LENGTH_SHORT)
					.show();
		}
		else if(commentText.equals("")){
			Toast.makeText(AddCommentActivity.this, "من فضلك ادخل التعليق", Toast.LENGTH_SHORT)
			.show();
		}
		else {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(AddCommentActivity.this);
					// Not cancelable, so the user cannot start a second send while this one runs.
					pd.setCancelable(false);
					pd.setMessage("انتظر قليلا ...");
					pd.show();
				}

				@Override
				protected Void doInBackground(Void... params) {
					APIClient apiClient = new APIClient();
					// The market flag is sent to the server as "1" or "0".
					String status = apiClient.addComment(nameT, commentText,
							id, market ? "1" : "0");
					if(status.equals("done"))
					response = 1;
					else
						response = -1;
						
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					try {
						pd.dismiss();
					} catch (Exception e) {
					}

					// On failure the screen stays open with the form still filled, so the user can
					// send again.
					if (response == -1) {
						Toast.makeText(AddCommentActivity.this,
								"لا يوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
					} else if (response == 1) {
						Toast.makeText(AddCommentActivity.this, "تم بنجاح", Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				}

			};
			task.execute((Void[]) null);
		}
	}

	// Escapes every character outside printable ASCII as a four-digit Java-style unicode escape.
	public String convert(String str) {
		StringBuffer ostr = new StringBuffer();

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch >= 32 && ch <= 126) {
				ostr.append(ch);
			} else {
				ostr.append("\\u");
				String strHex = Integer.toHexString(str.charAt(i) & 0xFFFF);
				// Pads to four hex digits; a character beyond U+FFFF is two surrogate chars, and
				// each gets its own escape.
				for (int j = 0; j < 4 - strHex.length(); j++)
					ostr.append("0");
				ostr.append(strHex.toLowerCase());
			}
		}
		return (new String(ostr));
	}

}
