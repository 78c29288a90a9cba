// Stand-in for the payment SDK's WeChat pay callback activity (the SDK is not served): billing is
// not rebuilt, so no payment result ever arrives here and the activity just closes.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
