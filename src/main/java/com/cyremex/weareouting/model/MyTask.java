/*
 * Bean for one task entry, filled and read only through its getters and setters, with no checks
 * and no derived values. Two ids sit side by side: id and taskId are set separately, and neither
 * is computed from the other. Text, image and user fields are strings stored exactly as given,
 * null included. The int fields start at 0 until a setter runs.
 */
package com.cyremex.weareouting.model;

/**
 * A user's take of a share task.
 */
public class MyTask {

    private String id;
    private String taskId;
    /**
     * Primitive int that reads 0 when never set, so an unset type cannot be told apart from a type
     * whose value is 0.
     */
    private int taskType;
    private String taskContent;
    private String taskUrl;
    private String taskUrlImg;
    private String taskSampleImage;
    private String taskResultImage;
    /**
     * Amounts are kept as text, so any arithmetic needs parsing first. Comparing them as strings
     * puts "10" before "9".
     */
    private String taskOneMoney;
    private String taskTotalMoney;
    /**
     * Primitive int count that is 0 until set; nothing in this class ties it to taskOneMoney or
     * taskTotalMoney.
     */
    private int taskFinishTotal;
    /**
     * Same as taskType: it reads 0 both when unset and when the state value is 0.
     */
    private int taskState;
    /**
     * Both times are plain strings, and surplustime is not computed from taskEndtime here, so
     * nothing in this class keeps the two consistent.
     */
    private String taskEndtime;
    private String surplustime;
    private String taskCreatedUname;
    private String pushUserId;
    private String pushUserName;
    private String pushUserAccount;
    /**
     * Boxed Boolean, so it can be null. Unboxing it directly, as in if (getDelFlag()), throws
     * NullPointerException when it is unset, while Boolean.TRUE.equals(getDelFlag()) treats null
     * as false.
     */
    private Boolean delFlag;
    private String createdUser;
    private String createdTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public String getTaskUrlImg() {
        return taskUrlImg;
    }

    public void setTaskUrlImg(String taskUrlImg) {
        this.taskUrlImg = taskUrlImg;
    }

    public String getTaskSampleImage() {
        return taskSampleImage;
    }

    public void setTaskSampleImage(String taskSampleImage) {
        this.taskSampleImage = taskSampleImage;
    }

    public String getTaskResultImage() {
        return taskResultImage;
    }

    public void setTaskResultImage(String taskResultImage) {
        this.taskResultImage = taskResultImage;
    }

    public String getTaskOneMoney() {
        return taskOneMoney;
    }

    public void setTaskOneMoney(String taskOneMoney) {
        this.taskOneMoney = taskOneMoney;
    }

    public String getTaskTotalMoney() {
        return taskTotalMoney;
    }

    public void setTaskTotalMoney(String taskTotalMoney) {
        this.taskTotalMoney = taskTotalMoney;
    }

    public int getTaskFinishTotal() {
        return taskFinishTotal;
    }

    public void setTaskFinishTotal(int taskFinishTotal) {
        this.taskFinishTotal = taskFinishTotal;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public String getTaskEndtime() {
        return taskEndtime;
    }

    public void setTaskEndtime(String taskEndtime) {
        this.taskEndtime = taskEndtime;
    }

    public String getSurplustime() {
        return surplustime;
    }

    public void setSurplustime(String surplustime) {
        this.surplustime = surplustime;
    }

    public String getTaskCreatedUname() {
        return taskCreatedUname;
    }

    public void setTaskCreatedUname(String taskCreatedUname) {
        this.taskCreatedUname = taskCreatedUname;
    }

    public String getPushUserId() {
        return pushUserId;
    }

    public void setPushUserId(String pushUserId) {
        this.pushUserId = pushUserId;
    }

    public String getPushUserName() {
        return pushUserName;
    }

    public void setPushUserName(String pushUserName) {
        this.pushUserName = pushUserName;
    }

    public String getPushUserAccount() {
        return pushUserAccount;
    }

    public void setPushUserAccount(String pushUserAccount) {
        this.pushUserAccount = pushUserAccount;
    }

    public Boolean getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(Boolean delFlag) {
        this.delFlag = delFlag;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
