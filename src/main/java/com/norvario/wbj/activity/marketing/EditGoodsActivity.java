/*
 * Declares an activity whose onCreate only runs the base class setup.
 */
package com.norvario.wbj.activity.marketing;

import android.os.Bundle;

import com.norvario.wbj.BaseActivity;

public class EditGoodsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
