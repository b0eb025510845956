package com.yy.caishe.logic.model;

import java.util.List;

/**
 * 猜价格的排名
 *
 */
public class ScoreRecord {

    /**猜过的人数*/
    private int count;

    private List<Record> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Record> getList() {
        return list;
    }

    public void setList(List<Record> list) {
        this.list = list;
    }

    public static class Record {

        /**名次，从1开始*/
        private int index;

        private AttachUserVO user;

        private double price;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public AttachUserVO getUser() {
            return user;
        }

        public void setUser(AttachUserVO user) {
            this.user = user;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }
}
