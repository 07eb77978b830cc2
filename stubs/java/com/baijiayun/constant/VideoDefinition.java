// Stand-in for the Baijiayun player SDK (not served here): the video definitions a player or download can prefer.
package com.baijiayun.constant;

public enum VideoDefinition {
    SD,
    HD,
    SHD,
    _720P,
    _1080P
}
