/*
 * List screen that loads type 0 on creation, then sets its own title and a green header.
 */
package com.seldador.callshow;

import android.graphics.Color;
import android.os.Bundle;

public class BoutiqueActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPage(0);
		setTitleText(R.string.boutique);
		setHeaderColor(Color.parseColor("#93c25c"));
	}
}
