/*
 * Mutable holder for one service entry, combining an active period, a plan reference, a status
 * flag, cancellation details, a trial window and a payment result id, each read and replaced
 * through getters and setters. No method checks or relates the values, and toString gives a
 * one-line dump of most of them.
 */
package com.garrilin.streannott.model.user;

import com.garrilin.streannott.model.reseller.PackagePlanDTO;

public class ServiceDTO {

    private String id;
    /**
     * All time fields are primitive longs, so an unset one reads as 0, not null, and nothing
     * checks activeFrom against activeTo or trialStart against trialEnd.
     */
    private long activeFrom;
    private long activeTo;
    private String packagePlanId;
    private boolean status;
    private String cancelingReason;
    /**
     * Stored as a primitive boolean although its accessors use Boolean, so it defaults to false
     * and never holds null.
     */
    private boolean cancelingAtPeriodEnd;
    private long cancelingDate;
    private long trialStart;
    private long trialEnd;
    /**
     * Set independently of packagePlanId, and nothing here keeps the two consistent.
     */
    private PackagePlanDTO packagePlan;
    private String paymentResultId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getActiveFrom() {
        return activeFrom;
    }

    public void setActiveFrom(long activeFrom) {
        this.activeFrom = activeFrom;
    }

    public long getActiveTo() {
        return activeTo;
    }

    public void setActiveTo(long activeTo) {
        this.activeTo = activeTo;
    }

    public String getPackagePlanId() {
        return packagePlanId;
    }

    public void setPackagePlanId(String packagePlanId) {
        this.packagePlanId = packagePlanId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getCancelingReason() {
        return cancelingReason;
    }

    public void setCancelingReason(String cancelingReason) {
        this.cancelingReason = cancelingReason;
    }

    /**
     * Autoboxes the stored primitive, so the result is never null.
     */
    public Boolean getCancelingAtPeriodEnd() {
        return cancelingAtPeriodEnd;
    }

    /**
     * Unboxes on assignment, so passing null throws NullPointerException instead of clearing the
     * flag.
     */
    public void setCancelingAtPeriodEnd(Boolean cancelingAtPeriodEnd) {
        this.cancelingAtPeriodEnd = cancelingAtPeriodEnd;
    }

    public long getCancelingDate() {
        return cancelingDate;
    }

    public void setCancelingDate(long cancelingDate) {
        this.cancelingDate = cancelingDate;
    }

    public long getTrialStart() {
        return trialStart;
    }

    public void setTrialStart(long trialStart) {
        this.trialStart = trialStart;
    }

    public long getTrialEnd() {
        return trialEnd;
    }

    public void setTrialEnd(long trialEnd) {
        this.trialEnd = trialEnd;
    }

    public PackagePlanDTO getPackagePlan() {
        return packagePlan;
    }

    public void setPackagePlan(PackagePlanDTO packagePlan) {
        this.packagePlan = packagePlan;
    }

    @Override
    public String toString() {
        // Lists every field except paymentResultId, and prints packagePlan through its own
        // toString, or as null when unset.
        return "ServiceDTO{" +
                "id='" + id + '\'' +
                ", activeFrom=" + activeFrom +
                ", activeTo=" + activeTo +
                ", packagePlanId='" + packagePlanId + '\'' +
                ", status=" + status +
                ", cancelingReason='" + cancelingReason + '\'' +
                ", cancelingAtPeriodEnd=" + cancelingAtPeriodEnd +
                ", cancelingDate=" + cancelingDate +
                ", trialStart=" + trialStart +
                ", trialEnd=" + trialEnd +
                ", packagePlan=" + packagePlan +
                '}';
    }

    public String getPaymentResultId() {
        return paymentResultId;
    }

    public void setPaymentResultId(String paymentResultId) {
        this.paymentResultId = paymentResultId;
    }
}
