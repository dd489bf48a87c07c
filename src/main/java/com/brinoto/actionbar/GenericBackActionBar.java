package com.brinoto.actionbar;

import android.content.Context;

import com.brinoto.R;
import com.brinoto.fragments.BaseFragment;

/**
 * Title bar of a fragment page: like ActionBarGeneric, but the back button hands the back press
 * to the fragment.
 */
public class GenericBackActionBar extends ActionBarGeneric {

    public GenericBackActionBar(Context context, String title, BaseFragment fragment) {
        super(context, title);
        findViewById(R.id.actionbarBack).setOnClickListener(v -> fragment.onBackPressed());
    }
}
