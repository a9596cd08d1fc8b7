/*
 * Describes one history entry: a date, the kind of action, its display label and a value as text,
 * all set once through the constructor. Entries compare by date alone.
 */
package com.brivovik.brivovik.domain.history;

import java.util.Date;

public class HistoryInfo implements Comparable<HistoryInfo> {
    private Date date;
    private HistoryAction historyAction;
    private String historyActionTypeText;
    private String value;

    public HistoryInfo(Date date, HistoryAction historyAction, String historyActionTypeText, String value) {
        this.date = date;
        this.historyAction = historyAction;
        this.historyActionTypeText = historyActionTypeText;
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public HistoryAction getHistoryAction() {
        return historyAction;
    }

    public String getHistoryActionTypeText() {
        return historyActionTypeText;
    }

    public String getValue() {
        return value;
    }

    /**
     * Delegates to Date.compareTo, so sorting a list puts earlier entries first. Entries with
     * equal dates compare as 0 even when their actions differ.
     */
    @Override
    public int compareTo(HistoryInfo o) {
        return getDate().compareTo(o.getDate());
    }

    public enum HistoryAction {
        Measure, Makeup, Drink
    }
}
