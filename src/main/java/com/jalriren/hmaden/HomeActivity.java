/*
 * Hosts a five-tab bottom bar and swaps the matching fragment into the content area on each tap.
 * Each tab handler highlights its own icon, reuses or creates its fragment, stores a step number
 * in currentStep and calls moveToFragment. moveToFragment picks the slide direction and commits a
 * back-stacked replace tagged with the fragment's class name. The back key opens an exit
 * confirmation dialog instead of popping that back stack.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class HomeActivity extends Activity {

	
	private ImageView homeImg, showsImg, searchImg, accountImg, moreImg;

	/**
	 * Step of the shown tab, used to pick the slide direction: home and shows are 0, search 1,
	 * account 2, more 3. Each handler sets it before calling moveToFragment, so that method sees
	 * the destination step.
	 */
	public int currentStep;

	public FragmentManager fragmentManager;
	public Fragment home, favorite, profile, postNews, contactUs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

		currentStep = 0;

		homeImg = (ImageView) findViewById(R.id.home);
		showsImg = (ImageView) findViewById(R.id.shows);
		searchImg = (ImageView) findViewById(R.id.search);
		accountImg = (ImageView) findViewById(R.id.account);
		moreImg = (ImageView) findViewById(R.id.more);
		
		fragmentManager = getFragmentManager();
		
		home(null);
	}

	public void moveToFragment(Fragment newFragment, boolean forward) {
		// Any exception while building or committing the transaction is swallowed, and the
		// fragment already shown stays in place.
		try {
			// The class name is the tag the tab handlers look up with findFragmentByTag, and it
			// also names the back stack entry.
			String fragmentTag = newFragment.getClass().getName();

			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			// A forward move to step 0 gets no animation because currentStep already holds the
			// destination, so home at startup appears without a slide. Going from step 0 to more
			// (step 3) enters from the right. Backward moves always enter from the left.
			if (forward) {
				if (currentStep != 0) {
					fragmentTransaction.setCustomAnimations(
							R.anim.enter_from_right, R.anim.exit_to_left);
				}
			} else {
				fragmentTransaction.setCustomAnimations(R.anim.enter_from_left,
						R.anim.exit_to_right);
			}
			fragmentTransaction.replace(R.id.content, newFragment, fragmentTag);
			fragmentTransaction.addToBackStack(fragmentTag);
			fragmentTransaction.commit();

		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed (returns true) whether or not the user confirms, so back never pops
		// the fragment stack. Only the positive button leaves, by moving the task back and
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
			myAlertDialog.setTitle("عذرا");
			myAlertDialog.setMessage("هل تريد الخروج من البرنامج؟");
			myAlertDialog.setPositiveButton("نعم",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							moveTaskToBack(true);
							finish();

						}
					});
			myAlertDialog.setNegativeButton("لا",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});

			myAlertDialog.show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showDialog(String msg) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle("عذرا");
		myAlertDialog.setMessage(msg);
		myAlertDialog.setPositiveButton("موافق",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});

		myAlertDialog.show();
	}

	public void home(View v) {
		homeImg.setBackgroundResource(R.drawable.tab1);
		showsImg.setBackgroundResource(R.drawable.tab2_h);
		searchImg.setBackgroundResource(R.drawable.tab3_h);
		accountImg.setBackgroundResource(R.drawable.tab4_h);
		moreImg.setBackgroundResource(R.drawable.tab5_h);

		// If a fragment with this tag is already managed, the existing field is reused instead of
		// creating a new instance.
		Fragment inStack = getFragmentManager().findFragmentByTag(
				MainActivity.class.getName());
		if (inStack == null) {
			home = new MainActivity();
		}
		boolean forward = true;
		// Leaving any tab above step 0 for home slides backward. Coming from home or shows, which
		// are also step 0, counts as forward.
		if (currentStep != 0) {
			forward = false;
		} else {
			forward = true;
		}

		currentStep = 0;
		moveToFragment(home, forward);
	}

	public void shows(View v) {
		homeImg.setBackgroundResource(R.drawable.tab1_h);
		showsImg.setBackgroundResource(R.drawable.tab2);
		searchImg.setBackgroundResource(R.drawable.tab3_h);
		accountImg.setBackgroundResource(R.drawable.tab4_h);
		moreImg.setBackgroundResource(R.drawable.tab5_h);

		Fragment inStack = getFragmentManager().findFragmentByTag(
				FavoriteActivity.class.getName());
		if (inStack == null) {
			favorite = new FavoriteActivity();
		}
		boolean forward = true;
		if (currentStep != 0) {
			forward = false;
		} else {
			forward = true;
		}

		currentStep = 0;
		moveToFragment(favorite, forward);
	}

	public void search(View v) {
		homeImg.setBackgroundResource(R.drawable.tab1_h);
		showsImg.setBackgroundResource(R.drawable.tab2_h);
		searchImg.setBackgroundResource(R.drawable.tab3);
		accountImg.setBackgroundResource(R.drawable.tab4_h);
		moreImg.setBackgroundResource(R.drawable.tab5_h);

		Fragment inStack = getFragmentManager().findFragmentByTag(
				ProfileActivity.class.getName());
		if (inStack == null) {
			profile = new ProfileActivity();
		}

		boolean forward = true;
		// Only home and shows come before search. For example, from account currentStep is 2, so
		// forward is false and the new fragment slides in from the left.
		if (currentStep > 0) {
			forward = false;
		} else {
			forward = true;
		}

		currentStep = 1;
		moveToFragment(profile, forward);
	}

	public void account(View v) {
		homeImg.setBackgroundResource(R.drawable.tab1_h);
		showsImg.setBackgroundResource(R.drawable.tab2_h);
		searchImg.setBackgroundResource(R.drawable.tab3_h);
		accountImg.setBackgroundResource(R.drawable.tab4);
		moreImg.setBackgroundResource(R.drawable.tab5_h);

		Fragment inStack = getFragmentManager().findFragmentByTag(
				PostNewsActivity.class.getName());
		if (inStack == null) {
			postNews = new PostNewsActivity();
		}

		boolean forward = true;
		if (currentStep > 1) {
			forward = false;
		} else {
			forward = true;
		}

		currentStep = 2;
		moveToFragment(postNews, forward);
	}

	public void more(View v) {
		homeImg.setBackgroundResource(R.drawable.tab1_h);
		showsImg.setBackgroundResource(R.drawable.tab2_h);
		searchImg.setBackgroundResource(R.drawable.tab3_h);
		accountImg.setBackgroundResource(R.drawable.tab4_h);
		moreImg.setBackgroundResource(R.drawable.tab5);

		Fragment inStack = getFragmentManager().findFragmentByTag(
				ContactUsActivity.class.getName());
		if (inStack == null) {
			contactUs = new ContactUsActivity();
		}

		boolean forward = true;
		// more is the last step, so the move is forward from every tab except more itself.
		if (currentStep > 2) {
			forward = false;
		} else {
			forward = true;
		}

		currentStep = 3;
		moveToFragment(contactUs, forward);
	}
}
