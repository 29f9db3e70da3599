/*
 * Shows a static screen from the recommend QR layout, with no logic beyond setting the content
 * view.
 */
package com.solrenex.techscouttouch;

import android.app.Activity;
import android.os.Bundle;

public class RecommendQRCodeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_techscout_qr);

	}

}
