package com.norsavo.blewatch.base.Model;

import Keepin_l.Weldalor_2;

import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO;

import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceConfigBean extends Weldalor_2 {
    /**
     * getData returns this list itself, not a copy, so changes through it show here.
     */
    CopyOnWriteArrayList<SportWatchAppFunctionConfigDTO> data;

    public CopyOnWriteArrayList<SportWatchAppFunctionConfigDTO> getData() {
        return data;
    }
}
