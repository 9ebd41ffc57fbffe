/*
 * List screen that loads type 2 on creation, then sets its own title and a sky-blue header.
 */
package com.seldador.callshow;

import android.graphics.Color;
import android.os.Bundle;

public class DynamicActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPage(2);
		setTitleText(R.string.dynamic);
		setHeaderColor(Color.parseColor("#00BFFF"));
	}
}
