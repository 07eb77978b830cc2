// Stand-in for the Tencent IM SDK (not served here; the real one is native-only): a small in-memory IM.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

/** Keeps each user's profile (nickname, face URL) in memory. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /**
     * Only the nickname and face-URL tags are applied and any other key is ignored, whereas the IM
     * SDK accepts further profile fields.
     */
    public void modifySelfProfile(HashMap<String, Object> profileMap, TIMCallBack callBack) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            TIMManager.post(() -> callBack.onError(6014, "not logged in"));
            return;
        }
        TIMUserProfile profile = profileOf(user);
        if (profileMap.containsKey("Tag_Profile_IM_Nick"))
            profile.setNickName(String.valueOf(profileMap.get("Tag_Profile_IM_Nick")));
        if (profileMap.containsKey("Tag_Profile_IM_Image"))
            profile.setFaceUrl(String.valueOf(profileMap.get("Tag_Profile_IM_Image")));
        TIMManager.post(callBack::onSuccess);
    }

    TIMUserProfile profileOf(String identifier) {
        TIMUserProfile profile = profiles.get(identifier);
        if (profile == null) {
            profile = new TIMUserProfile(identifier);
            profiles.put(identifier, profile);
        }
        return profile;
    }
}
