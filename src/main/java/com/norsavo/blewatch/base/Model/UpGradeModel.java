/*
 * Wraps one UpGradeData payload in a BaseResponse, readable through getData; toString nests the
 * payload's own toString.
 */
package com.norsavo.blewatch.base.Model;

import network.BaseResponse;

public class UpGradeModel extends BaseResponse {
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
