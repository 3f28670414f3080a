package com.jalriren.hmaden;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * The social and contact screen of the home page's share icon: it hosts ContactUsActivity.
 */
public class SocialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only on a fresh start. After recreation the fragment is restored, and adding it again
        // would show two.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(android.R.id.content, new ContactUsActivity()).commit();
    }
}
