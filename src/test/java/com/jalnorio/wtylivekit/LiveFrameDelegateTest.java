/*
 * Checks the application delegate. sdkAppID and accountType are taken from the app's feature
 * values only when both are present; otherwise both fall back to their default strings. Resuming
 * an activity makes it BaseConstants.mainActivity.
 */
package com.jalnorio.wtylivekit;

import android.app.Activity;

import com.jalnorio.webkit.baselib.constant.BaseConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import livekit.host.LiveKitHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class LiveFrameDelegateTest {
    private LiveKitHost host;

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void appStartTakesBothIdsOnlyAndRecordsResumedActivity() throws Exception {
        host = new LiveKitHost().open();
        host.appInfo.setFeatureValue("WTYLiveKit", "sdkAppID", "1400123");
        host.appInfo.setFeatureValue("WTYLiveKit", "accountType", "36862");
        host.delegate.onApplicationCreate(host.app, host.appInfo);
        assertEquals("1400123", LiveConfig.mSdkAppID);
        assertEquals("36862", LiveConfig.mAccountType);

        // Removing just one value resets both, not only the missing one.
        host.appInfo.setFeatureValue("WTYLiveKit", "accountType", null);
        host.delegate.onApplicationCreate(host.app, host.appInfo);
        assertEquals("YOUR_SDK_APP_ID", LiveConfig.mSdkAppID);
        assertEquals("YOUR_ACCOUNT_TYPE", LiveConfig.mAccountType);

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        host.delegate.onActivityResume(other, host.appInfo);
        assertSame(other, BaseConstants.mainActivity);
    }
}
