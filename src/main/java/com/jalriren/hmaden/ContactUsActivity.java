/*
 * A Fragment with a contact form that sends a name and a message through APIClient.contactUs, and
 * four buttons that each open a fixed social page in WebItemActivity. The activity saved in
 * onAttach is the context for dialogs, toasts, the progress dialog and intents. add checks both
 * fields, then runs an AsyncTask that sends the form off the UI thread and reports the JSON reply
 * in onPostExecute.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalriren.hmaden.api.APIClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends Fragment {

	private EditText name;
	private EditText content;
	private Activity activity;

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		// Kept so later callbacks have a Context to build dialogs, toasts and intents with.
		activity = act;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contact, container, false);
		name = (EditText) rootView.findViewById(R.id.name);
		content = (EditText) rootView.findViewById(R.id.content);
		// The content field is forced to a single line.
		content.setSingleLine(true);
		ImageView send = (ImageView) rootView.findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				add();
			}
		});
		rootView.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				facebook();
			}
		});
		rootView.findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				instagram();
			}
		});
		rootView.findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				twitter();
			}
		});
		rootView.findViewById(R.id.youtube).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				youtube();
			}
		});

		return rootView;
	}

	/**
	 * The OK button has no action beyond closing the dialog.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
		myAlertDialog.setTitle("تنبيه");
		myAlertDialog.setMessage(msg);
		myAlertDialog.setPositiveButton("موافق",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		myAlertDialog.show();

	}

	public void add() {
		final String txtName = name.getText().toString();
		final String txtContent = content.getText().toString();

		// An empty name is reported before an empty content; a request is made only when both are
		// filled, and whitespace-only text counts as filled.
		if (txtName.equals("")) {
			showDialog("يجب ادخال الاسم");
		} else if (txtContent.equals("")) {
			showDialog("يجب ادخال المحتوي");
		} else {

			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				// These fields belong to this task alone, so each submission has its own dialog,
				// reply and result code.
				ProgressDialog pd;
				JSONObject obj;
				APIClient apiclient = new APIClient();
				int res;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(activity);
					pd.setCancelable(true);
					pd.setMessage(getString(R.string.wait));
					pd.show();
				}

				@Override
				protected Void doInBackground(Void... params) {
					obj = apiclient.contactUs(txtName, txtContent);
					// A null reply is treated as no connection; any non-null object is read as the
					// server's answer below.
					if (obj == null) {
						res = -1;
					} else {
						res = 1;
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					try {
						pd.dismiss();
					} catch (Exception e) {
					}
					if (res == -1) {
						Toast.makeText(activity,
								getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
					} else {
						try {
							// A "status" of "error" shows the server's "message" (optString gives
							// an empty string if it is missing); any other status shows success. A
							// reply without "status" throws JSONException, which is logged and
							// shows nothing.
							if (obj.getString("status").equals("error")) {
								String message = obj.optString("message");
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(activity, "تم بنجاح", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

				}

			};
			task.execute((Void[]) null);
		}

	}

	/**
	 * The four link methods differ only in the url; each also passes "web" as true and an empty
	 * title for WebItemActivity.
	 */
	public void facebook() {
		Intent i = new Intent(activity, WebItemActivity.class);
		i.putExtra("web", true);
		i.putExtra("url", "https://www.facebook.com/samplecompany");
		i.putExtra("title", "");
		startActivity(i);
	}

	public void instagram() {
		Intent i = new Intent(activity, WebItemActivity.class);
		i.putExtra("web", true);
		i.putExtra("url", "https://instagram.com/samplecompany/");
		i.putExtra("title", "");
		startActivity(i);
	}

	public void twitter() {
		Intent i = new Intent(activity, WebItemActivity.class);
		i.putExtra("web", true);
		i.putExtra("url", "https://twitter.com/samplecompany");
		i.putExtra("title", "");
		startActivity(i);
	}

	public void youtube() {
		Intent i = new Intent(activity, WebItemActivity.class);
		i.putExtra("web", true);
		i.putExtra("url", "https://www.youtube.com/channel/samplechannel");
		i.putExtra("title", "");
		startActivity(i);
	}
}
