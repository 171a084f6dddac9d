/*
 * Carries three selection indexes for picking a receiving time: date, time slot and payment. All
 * three are given to the constructor and can be read or replaced through the getters and setters.
 */
package com.valtevex.serving.event;

/**
 * Class : PayTimeSelEvent
 * Description :  选择收货时间时间
 */
public class PayTimeSelEvent {
    /**
     * These 0 initializers are always replaced, because the only constructor sets all three
     * fields.
     */
    private int curDateIndex = 0;
    private int curTimeIndex = 0;
    private int curPayIndex = 0;

    public PayTimeSelEvent(int curDateIndex, int curTimeIndex, int curPayIndex) {
        this.curDateIndex = curDateIndex;
        this.curTimeIndex = curTimeIndex;
        this.curPayIndex = curPayIndex;
    }

    public int getCurDateIndex() {
        return curDateIndex;
    }

    public void setCurDateIndex(int curDateIndex) {
        this.curDateIndex = curDateIndex;
    }

    public int getCurTimeIndex() {
        return curTimeIndex;
    }

    public void setCurTimeIndex(int curTimeIndex) {
        this.curTimeIndex = curTimeIndex;
    }

    public int getCurPayIndex() {
        return curPayIndex;
    }

    public void setCurPayIndex(int curPayIndex) {
        this.curPayIndex = curPayIndex;
    }
}
