// Stand-in for the payment SDK's WeChat callback activity (the SDK is not served): WeChat calls
// back into the app's wxapi.WXEntryActivity; with no SDK there is nothing to hand the result to.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
