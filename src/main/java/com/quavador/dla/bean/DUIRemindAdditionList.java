/*
 * Collects DUIRemindAddition items in insertion order behind IList; getList returns the backing
 * list itself, so changes made through it show up here.
 */
package com.quavador.dla.bean;

import com.quavador.dla.IList;

import java.util.ArrayList;
import java.util.List;

public class DUIRemindAdditionList implements IList{

    private ArrayList<DUIRemindAddition> arrayList;

    public DUIRemindAdditionList() {
        this.arrayList = new ArrayList<>();
    }

    public void add(DUIRemindAddition custom){
        this.arrayList.add(custom);
    }

    @Override
    public List<DUIRemindAddition> getList() {
        return arrayList;
    }
}
