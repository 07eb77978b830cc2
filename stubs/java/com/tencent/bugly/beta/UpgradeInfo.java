// Stand-in for Tencent Bugly (crash reports and upgrade checks; its servers are not reached here): keeps the settings, reports nothing.
package com.tencent.bugly.beta;

public class UpgradeInfo {
}
