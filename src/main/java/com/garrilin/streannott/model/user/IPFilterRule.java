/*
 * Mutable holder for one IP filter rule, built either empty or from all twelve values at once and
 * then read or replaced field by field through paired getters and setters. No method checks or
 * relates the values, so matching, ordering and date handling are left to whatever code reads the
 * rule.
 */
package com.garrilin.streannott.model.user;

/**
 * Equality is not overridden, so two rules with identical field values are still different objects
 * to equals and to hash-based collections.
 */
public class IPFilterRule {

    private String id;
    private String type;
    private String data;
    private String action;
    private String resellerId;
    private String channelId;
    /**
     * Stored as given, and nothing here ties it to startDate and endDate; it is false after the
     * no-argument constructor.
     */
    private boolean enableRuleByDate;
    /**
     * Primitive int, so an unset rule has order 0 rather than null, and duplicate or negative
     * orders are accepted.
     */
    private int ruleOrder;
    /**
     * Both bounds are primitive longs that default to 0, and no check keeps startDate at or before
     * endDate.
     */
    private long startDate;
    private long endDate;
    private String radioId;
    private String vodId;

    /**
     * Leaves every String field null, the boolean false and the numbers 0 until the setters fill
     * them.
     */
    public IPFilterRule() {
    }

    /**
     * Arguments bind strictly by position, and neighbours share types (six Strings first, later
     * two longs and two more Strings), so swapped arguments still compile.
     */
    public IPFilterRule(String id, String type, String data, String action, String resellerId,
                        String channelId, boolean enableRuleByDate, int ruleOrder, long startDate,
                        long endDate, String radioId, String vodId) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.action = action;
        this.resellerId = resellerId;
        this.channelId = channelId;
        this.enableRuleByDate = enableRuleByDate;
        this.ruleOrder = ruleOrder;
        this.startDate = startDate;
        this.endDate = endDate;
        this.radioId = radioId;
        this.vodId = vodId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getResellerId() {
        return resellerId;
    }

    public void setResellerId(String resellerId) {
        this.resellerId = resellerId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isEnableRuleByDate() {
        return enableRuleByDate;
    }

    public void setEnableRuleByDate(boolean enableRuleByDate) {
        this.enableRuleByDate = enableRuleByDate;
    }

    public int getRuleOrder() {
        return ruleOrder;
    }

    public void setRuleOrder(int ruleOrder) {
        this.ruleOrder = ruleOrder;
    }

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public String getVodId() {
        return vodId;
    }

    public void setVodId(String vodId) {
        this.vodId = vodId;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        // Quotes every String field, so a null one prints as id='null', while the numbers and the
        // boolean print bare.
        return "IPFilterRule{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", data='" + data + '\'' +
                ", action='" + action + '\'' +
                ", resellerId='" + resellerId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", enableRuleByDate=" + enableRuleByDate +
                ", ruleOrder=" + ruleOrder +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", radioId='" + radioId + '\'' +
                ", vodId='" + vodId + '\'' +
                '}';
    }
}
