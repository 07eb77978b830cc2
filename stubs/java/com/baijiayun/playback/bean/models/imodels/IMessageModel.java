// Stand-in for the Baijiayun playback SDK (not served here): a chat message of a playback room.
package com.baijiayun.playback.bean.models.imodels;

public interface IMessageModel {
    IUserModel getFrom();

    String getContent();
}
