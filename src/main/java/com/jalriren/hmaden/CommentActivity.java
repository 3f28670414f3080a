package com.jalriren.hmaden;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.util.CustomCommentAdapter;
import com.jalriren.hmaden.vo.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentActivity extends Activity {

	private int response;
	private ListView listView;
	private List<Comment> items;
	private CustomCommentAdapter adapter;
	private int id;
	private ProgressDialog pd;
	private boolean market;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);
		listView = (ListView)findViewById(R.id.listView);
		items = new ArrayList<Comment>();
		// The intent must carry an "id" extra, which is sent on to AddCommentActivity.
		id = getIntent().getExtras().getInt("id");
		// Only the presence of the "market" extra matters here, not its value; it is passed to the
		// comments request and on to AddCommentActivity.
		market = getIntent().hasExtra("market");
		TextView comment = (TextView)findViewById(R.id.comment);
		comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CommentActivity.this, AddCommentActivity.class);
				i.putExtra("id", id);
				i.putExtra("market", market);
				startActivity(i);
			}
		});
		// The add-comment button keeps its space but is hidden when a "question" extra is present.
		if(getIntent().hasExtra("question"))
			comment.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Loading in onResume rather than onCreate refetches the list when the user comes back
		// from AddCommentActivity, so a new comment shows up.
		loadComments();
	}
	
	private void loadComments() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(CommentActivity.this);
				// This dialog can be cancelled, but cancelling does not stop the request;
				// onPostExecute still runs and replaces the adapter.
				pd.setCancelable(true);
				pd.setMessage("انتظر قليلا ...");
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				APIClient apiClient = new APIClient();
				JSONArray array = apiClient.comments(id, market);
				if (array != null) {
					// A new list is made only after a successful fetch, so a failed reload keeps the
					// earlier one; the shown adapter keeps its own list until onPostExecute.
					items = new ArrayList<Comment>();
					response = 1;
					for (int i = 0; i < array.length(); i++) {
						Comment item = new Comment();
						try {
							item = item.fromJson(array.getJSONObject(i));
							items.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					response = -1;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
				if (response == -1) {
					Toast.makeText(CommentActivity.this,
							"لا يوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
				} else if (response == 1) {
					Log.d("size", ">" + items.size());
					adapter = new CustomCommentAdapter(CommentActivity.this,
							R.layout.list_comment, items);
					listView.setAdapter(adapter);
				}

			}

		};

		task.execute((Void[]) null);
		
	}
	
	public String convert(String str)
	{
	     StringBuffer ostr = new StringBuffer();
	    
	    for (int i=0; i<str.length(); i++)
	    {
	         char ch = str.charAt(i);
	         if ((ch >= 0x0020) && (ch <= 0x007e))      // Does the char need to be converted to unicode?
	         {
	              ostr.append(ch);                      // No.
	         }
	         else                                       // Yes.
	         {
	              ostr.append("\\u");                   // standard unicode format.
	              String strHex = Integer.toHexString(str.charAt(i)&0xFFFF);       // Get hex value of the char.
	             for (int j=0; j<4-strHex.length(); j++)    // Prepend zeros because unicode requires 4 digits
	                  ostr.append("0");  
	              ostr.append(strHex.toLowerCase());        // standard unicode format.
	         }
	    }  
	     return (new String(ostr));                     // Return the stringbuffer cast as a string.
	}

}
