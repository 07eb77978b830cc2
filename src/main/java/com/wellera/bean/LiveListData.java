package com.wellera.bean;

import java.util.List;

/** The class-home live list reply. */
public class LiveListData {
    private List<LiveList.Vip_list> vip_list;

    public List<LiveList.Vip_list> getVip_list() {
        return vip_list;
    }
}
