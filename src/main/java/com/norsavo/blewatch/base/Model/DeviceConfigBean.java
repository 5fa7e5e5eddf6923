/*
 * Wraps a BaseResponse whose data is a CopyOnWriteArrayList of SportWatchAppFunctionConfigDTO
 * entries. Iterating it reads a snapshot, so concurrent writes don't throw
 * ConcurrentModificationException.
 */
package com.norsavo.blewatch.base.Model;

import network.BaseResponse;

import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO;

import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceConfigBean extends BaseResponse {
    CopyOnWriteArrayList<SportWatchAppFunctionConfigDTO> data;

    public CopyOnWriteArrayList<SportWatchAppFunctionConfigDTO> getData() {
        return data;
    }
}
