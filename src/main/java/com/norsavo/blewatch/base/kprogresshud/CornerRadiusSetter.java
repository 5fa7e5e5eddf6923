/*
 * Contract for a view that takes a corner radius given in dp.
 */
package com.norsavo.blewatch.base.kprogresshud;

public interface CornerRadiusSetter {

    void setCornerRadius(float dp);
}
