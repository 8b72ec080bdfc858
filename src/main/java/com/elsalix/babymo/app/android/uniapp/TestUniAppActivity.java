/*
 * Lists every UniAppUtil.PATH constant in declaration order, shown as its name above its path, and
 * opens the tapped one with null for both trailing arguments.
 */
package com.elsalix.babymo.app.android.uniapp;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lib.view.BaseFragmentActivity;
import com.elsalix.babymo.app.android.R;

import java.util.ArrayList;

/**
 * Test page behind activity_main's btn: lists every mini-program page of UniAppUtil.PATH and opens
 * the one tapped.
 */
public class TestUniAppActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_uni_app);
        // The same array feeds the labels and the click lookup, so a list position maps straight
        // to its constant.
        UniAppUtil.PATH[] paths = UniAppUtil.PATH.values();
        ArrayList<String> items = new ArrayList<>();
        for (UniAppUtil.PATH path : paths) {
            items.add(path.name() + "\n" + path.path);
        }
        ListView listView = findViewById(R.id.pathList);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) ->
                UniAppUtil.gotoPath(paths[position], this, null, null));
    }
}
