/*
 * Mutable holder pairing a list of MedicineTimeData entries with two int values, isOn and howMany,
 * read and written through plain getters and setters.
 */
package com.lormetor.getwellsoon.medicine;

import java.util.List;

public class MedicineTimeFreqData {

    int isOn;
    int howMany;
    List<MedicineTimeData> freqList;

    /**
     * Leaves freqList null and both ints at zero until the setters fill them.
     */
    public MedicineTimeFreqData() {

    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getFreqList.
     */
    public MedicineTimeFreqData(List<MedicineTimeData> freqList, int isOn, int howMany) {
        this.freqList = freqList;
        this.isOn = isOn;
        this.howMany = howMany;

    }

    public int getIsOn() {
        return isOn;
    }

    public void setIsOn(int isOn) {
        this.isOn = isOn;
    }

    public int getHowMany() {
        return howMany;
    }

    public void setHowMany(int howMany) {
        this.howMany = howMany;
    }

    public List<MedicineTimeData> getFreqList() {
        return freqList;
    }

    public void setFreqList(List<MedicineTimeData> freqList) {
        this.freqList = freqList;
    }
}
