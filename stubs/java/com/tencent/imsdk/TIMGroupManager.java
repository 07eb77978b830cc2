// Stand-in for the Tencent IM SDK (not served here; the real one is native-only): a small in-memory IM.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Groups and their members, in memory. Joining or quitting posts a tips message to the group. */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();
    private final Map<String, Set<String>> groups = new HashMap<>();
    private int createdCount;

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /**
     * Only groups made by createGroup in this process exist here, so any other ID answers 10010.
     * The real SDK asks the IM server, where groups made elsewhere exist too.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            TIMManager.post(() -> callBack.onError(6014, "not logged in"));
        } else if (!groups.containsKey(groupId)) {
            TIMManager.post(() -> callBack.onError(10010, "group not found"));
        } else if (!groups.get(groupId).add(user)) {
            TIMManager.post(() -> callBack.onError(10013, "already a group member"));
        } else {
            TIMManager.post(callBack::onSuccess);
            postTips(groupId, TIMGroupTipsType.Join, user);
        }
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            TIMManager.post(() -> callBack.onError(6014, "not logged in"));
        } else if (!groups.containsKey(groupId)) {
            TIMManager.post(() -> callBack.onError(10010, "group not found"));
        } else if (!groups.get(groupId).contains(user)) {
            TIMManager.post(() -> callBack.onError(10007, "not a group member"));
        } else {
            postTips(groupId, TIMGroupTipsType.Quit, user);
            groups.get(groupId).remove(user);
            TIMManager.post(callBack::onSuccess);
        }
    }

    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> callBack) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            TIMManager.post(() -> callBack.onError(6014, "not logged in"));
            return;
        }
        final String groupId = param.groupId != null ? param.groupId : "@TGS#" + (++createdCount);
        if (groups.containsKey(groupId)) {
            TIMManager.post(() -> callBack.onError(10025, "group id already used"));
            return;
        }
        Set<String> members = new LinkedHashSet<>();
        members.add(user);
        if (param.members != null)
            for (TIMGroupMemberInfo member : param.members)
                members.add(member.user);
        groups.put(groupId, members);
        TIMManager.post(() -> callBack.onSuccess(groupId));
    }

    boolean exists(String groupId) {
        return groups.containsKey(groupId);
    }

    boolean isMember(String groupId, String user) {
        return user != null && groups.containsKey(groupId) && groups.get(groupId).contains(user);
    }

    private void postTips(String groupId, TIMGroupTipsType tipsType, String user) {
        TIMMessage tips = new TIMMessage();
        tips.addElement(new TIMGroupTipsElem(tipsType, user, TIMFriendshipManager.getInstance().profileOf(user)));
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
        tips.sent(user, conversation);
        conversation.store(tips);
    }

    public static class CreateGroupParam {
        private final String type;
        private final String name;
        private String groupId;
        private List<TIMGroupMemberInfo> members;

        /**
         * Type and name are kept but never read, so groups of every type behave alike here. The
         * real SDK sends both to the server.
         */
        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setMembers(List<TIMGroupMemberInfo> members) {
            this.members = members;
        }
    }
}
