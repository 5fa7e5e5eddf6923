package com.norsavo.blewatch.base.Model;

import Keepin_l.Weldalor_2;

public class UpGradeModel extends Weldalor_2 {
    /**
     * Null until filled; toString then prints "data=null".
     */
    private UpGradeData data;

    public UpGradeData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "UpGradeModel{" +
                "data=" + data +
                '}';
    }
}
