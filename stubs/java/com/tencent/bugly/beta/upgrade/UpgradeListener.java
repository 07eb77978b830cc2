// Stand-in for Tencent Bugly (crash reports and upgrade checks; its servers are not reached here): keeps the settings, reports nothing.
package com.tencent.bugly.beta.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

public interface UpgradeListener {
    void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence);
}
