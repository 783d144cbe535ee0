/*
 * Holds a user's bill history as entries of a time and a fee, both kept as the text received.
 */
package com.my.peiyinapp.bl.bizinterface.model;

import java.util.List;

/** A user's earnings: one entry per bill. */
public class Bills {
    private List<HistoryBean> history;

    public List<HistoryBean> getHistory() {
        return history;
    }

    public static class HistoryBean {
        private String time;
        private String fee;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }
    }
}
