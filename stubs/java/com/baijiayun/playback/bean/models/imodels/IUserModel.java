// Stand-in for the Baijiayun playback SDK (not served here): a user of a playback room.
package com.baijiayun.playback.bean.models.imodels;

public interface IUserModel {
    String getName();

    String getAvatar();
}
