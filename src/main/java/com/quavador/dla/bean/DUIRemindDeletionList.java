/*
 * Collects DUIRemindDeletion items in insertion order behind IList; getList returns the backing
 * list itself, so changes made through it show up here.
 */
package com.quavador.dla.bean;

import com.quavador.dla.IList;

import java.util.ArrayList;
import java.util.List;

public class DUIRemindDeletionList implements IList {

    private ArrayList<DUIRemindDeletion> arrayList;

    public DUIRemindDeletionList() {
        this.arrayList = new ArrayList<>();
    }

    public void add(DUIRemindDeletion custom){
        this.arrayList.add(custom);
    }


    @Override
    public List<DUIRemindDeletion> getList() {
        return arrayList;
    }

}
