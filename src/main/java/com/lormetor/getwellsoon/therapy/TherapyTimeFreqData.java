/*
 * Carries a therapy's list of medicine time entries and two integer settings, filled through
 * either constructor or the setters; no value is checked or copied.
 */
package com.lormetor.getwellsoon.therapy;

import com.lormetor.getwellsoon.medicine.MedicineTimeData;

import java.util.List;

public class TherapyTimeFreqData {
    List<MedicineTimeData> freqList;
    int isOn;
    int howMany;

    /**
     * Leaves freqList null and both ints zero until the setters run.
     */
    public TherapyTimeFreqData() {
    }

    public TherapyTimeFreqData(List<MedicineTimeData> freqList, int isOn, int howMany) {
        // Keeps the caller's list itself, so later changes to that list show through getFreqList.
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
