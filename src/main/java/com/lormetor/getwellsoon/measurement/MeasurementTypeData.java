package com.lormetor.getwellsoon.measurement;

/**
 *This class handles measurement type related fields. For example, blood sugar, step count, etc
 */

public class MeasurementTypeData {
    int tid;
    int mtid;
    String typeName;
    String typeUnit;
    int isAuto;

    public MeasurementTypeData(){}
    /*-------------------------------------------------------------------------------------------------
    Constructor
    -params : treatment id, measurement type id, measurement type name, measurement type unit,
                            measurement type value origin: 0 - manually entered, 1 - sensor based
    ----------------------------------------------------------------------------------------------------*/
    public MeasurementTypeData(int pTid, int pMtid, String pName, String pUnit, int pIS){
        this.tid = pTid;
        this.mtid = pMtid;
        this.typeName = pName;
        this.typeUnit = pUnit;
        this.isAuto = pIS;
    }

    public int getTid(){
        return tid;
    }
    public void setTid(int pTid){
        this.tid = pTid;
    }
    public int getMtid(){
        return mtid;
    }
    public void setMtid(int pMtid){
        this.mtid = pMtid;
    }
    public String getTypeName(){
        return typeName;
    }
    public void setTypeName(String pName){
        this.typeName = pName;
    }
    public String getTypeUnit(){
        return typeUnit;
    }
    public void setTypeUnit(String pUnit){
        this.typeUnit = pUnit;
    }
    public int getIsAuto(){
        return isAuto;
    }
    public void setIsAuto(int pIS){
        this.isAuto = pIS;
    }
}
