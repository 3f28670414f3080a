/*
 * Lets the user pick one color from a fixed list of sixteen hex codes shown as buttons in a grid.
 * The inner ButtonAdapter reads the activity's colors list for its count and for each button's
 * background. A tap stores that code through DatabaseHelper.updateColor and closes the screen.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.jalriren.hmaden.api.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ColorActivity extends Activity {

	private List<String> colors;
	private GridView grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.color);
		
		// Each entry must be a "#RRGGBB" string that Color.parseColor accepts, or getView throws
		// when it reaches that position.
		colors = new ArrayList<String>();
		colors.add("#000000");
		colors.add("#00008B");
		colors.add("#007FFF");
		colors.add("#006633");
		colors.add("#33FF33");
		colors.add("#362819");
		colors.add("#380474");
		colors.add("#4DBD33");
		colors.add("#8CDD81");
		colors.add("#3B3178");
		colors.add("#55141C");
		colors.add("#734A12");
		colors.add("#8B2323");
		colors.add("#BE2625");
		colors.add("#EE1289");
		colors.add("#FCB514");
				
		grid = (GridView)findViewById(R.id.grid);
		grid.setAdapter(new ButtonAdapter(this));

	}
	
	class ButtonAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public ButtonAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			Log.d("size color", "" + colors.size());
			return colors.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null; getView works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a new view on every call instead of reusing convertView.
			View view = mInflater.inflate(R.layout.color_item, null);
			Button b = (Button) view.findViewById(R.id.button);
			b.setBackgroundColor(Color.parseColor(colors.get(position)));
			// position is final, so each listener stores the color of the button it was made for.
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DatabaseHelper db = new DatabaseHelper(ColorActivity.this);
					db.updateColor(colors.get(position));
					finish();
				}
			});
			// The tag holds the button so it can be found from the row view.
			view.setTag(b);
			return view;
		}
	}

}
