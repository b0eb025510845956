/*
 * Wrapper whose single list field holds the people on the blacklist.
 */
package com.yy.caishe.logic.model;

import java.util.List;

/**
 * 黑名单
 *
 */
public class HateList {

    private List<HatePerson> list;

    public List<HatePerson> getList() {
        return list;
    }

    public void setList(List<HatePerson> list) {
        this.list = list;
    }
}
