// Stand-in for the Tencent IM SDK (not served here; the real one is native-only): a small in-memory IM.
package com.tencent.imsdk;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE,
    TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE,
    TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE,
    TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE
}
