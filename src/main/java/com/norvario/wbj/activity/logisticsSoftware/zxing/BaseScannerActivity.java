/*
 * Base activity for scanner screens that finishes when the toolbar home item is tapped and passes
 * every other menu item to the parent class.
 */
package com.norvario.wbj.activity.logisticsSoftware.zxing;

import android.view.MenuItem;

import com.norvario.wbj.BaseActivity;

/**
 * @描述 扫一扫
 */
public class BaseScannerActivity extends BaseActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


}
