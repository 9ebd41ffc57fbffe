/*
 * Opens a BaseActivity list screen that loads page 1 on creation, then sets its title text and
 * header colour.
 */
package com.seldador.callshow;

import android.graphics.Color;
import android.os.Bundle;

public class StaticActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadPage(1);

        setTitleText(R.string.str_static);
        setHeaderColor(Color.parseColor("#93c25c"));
    }
}
