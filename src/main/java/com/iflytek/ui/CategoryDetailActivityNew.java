/*
 * Hosts CategoryDetailFragmentV6 and passes the intent's "key_bundle" bundle to it unchanged as
 * arguments. It first checks that the bundle holds a serializable column under "key_column".
 * Without one, the activity finishes and returns no fragment.
 */
package com.iflytek.ui;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.http.protocol.querycolumnlist.Column;
import com.iflytek.ui.fragment.BaseBLIVFragment;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.CategoryDetailFragmentV6;

public class CategoryDetailActivityNew extends BaseFragmentActivity {

    private BaseBLIVFragment fragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * @see com.iflytek.ui.BaseFragmentActivity#getFragment(android.content.Intent)
     */
    @Override
    protected BaseFragment getFragment(Intent intent) {
        // A missing bundle or column makes getFragment return null after finish(), so the caller
        // must accept a null fragment.
        Bundle bundle = intent.getBundleExtra("key_bundle");
        if (bundle == null) {
            finish();
            return null;
        }

        Column column = (Column) (bundle.getSerializable("key_column"));
        if (column == null) {
            finish();
            return null;
        }

        fragment = new CategoryDetailFragmentV6();
        // The whole bundle, not just the column, becomes the fragment's arguments.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
