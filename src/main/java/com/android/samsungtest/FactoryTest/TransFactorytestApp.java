/*
 * Runs the parent activity's creation, then finishes immediately.
 */
package com.android.samsungtest.FactoryTest;

import android.os.Bundle;

public class TransFactorytestApp extends FactoryTestApp {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.finish();
	}
}
