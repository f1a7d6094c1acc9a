package com.lormetor.getwellsoon.doctors;

import java.util.ArrayList;

/**
 *This class stores a doctor list together with its treatment id
 */

public class TDoctorsData{
    ArrayList <DoctorData> dList;   // Doctor list
    int tid;       // Treatment id

    public TDoctorsData(){}

    public TDoctorsData(ArrayList pDList,int pTid){
        dList = pDList;
        tid = pTid;
    }

    public int getTid(){
        return tid;
    }
    public void setTid(int pTid){
        tid = pTid;
    }

    public ArrayList getdList(){
        return dList;
    }
    public void setdList(ArrayList pDL){
        dList = pDL;
    }
    public DoctorData getDoctor(int idx){
        return dList.get(idx);
    }
}
