// Stand-in for the com.leo.base app framework (not served anywhere): what a parsed reply carries to its screen.
package com.leo.base.entity;

import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class LMessage {

    private int what;
    private int arg1;
    private String str;
    private Object obj;
    private List list;
    private List list2;
    private Map map;

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

    public List getList2() {
        return list2;
    }

    public void setList2(List list2) {
        this.list2 = list2;
    }

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }
}
