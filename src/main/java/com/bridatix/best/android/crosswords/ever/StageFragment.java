/*
 * Common base for stage fragments, with null-initialized root view and MainActivity fields.
 */
package com.bridatix.best.android.crosswords.ever;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class StageFragment extends Fragment {

    protected View rootView = null;
    protected MainActivity mainActivity = null;

}
