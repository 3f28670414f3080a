/*
 * Shows the favorites stored in the local database as a list and opens ItemActivity for a tapped
 * entry. The activity saved in onAttach is the Context for the database helper, the adapter and
 * the launch intent, so onAttach must run before onCreateView, as the fragment lifecycle ensures.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalriren.hmaden.api.DatabaseHelper;
import com.jalriren.hmaden.util.CustomListViewAdapter;
import com.jalriren.hmaden.vo.Item;

import java.util.List;

public class FavoriteActivity extends Fragment {

	private Activity activity;
	private ListView listView;
	private CustomListViewAdapter adapter;
	private List<Item> items;

	private DatabaseHelper db;
	
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		activity = act;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favorite, container, false);
		listView = (ListView) rootView.findViewById(R.id.listview);
		
		db = new DatabaseHelper(activity);
		
		// The list is read once per view creation, and the same list backs both the adapter and
		// the click handler, so a click position indexes the entry shown in that row.
		items = db.getFavorite();

		adapter = new CustomListViewAdapter(activity, R.layout.list_item, items);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(activity, ItemActivity.class);
				intent.putExtra("url", items.get(position).url);
				intent.putExtra("itemId", items.get(position).id);
				intent.putExtra("catId", items.get(position).catId);
				intent.putExtra("date", items.get(position).date);
				intent.putExtra("title", items.get(position).title);
				startActivity(intent);
			}
		});

		return rootView;
	}

}
