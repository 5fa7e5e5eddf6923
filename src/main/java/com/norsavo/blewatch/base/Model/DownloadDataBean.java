package com.norsavo.blewatch.base.Model;

import network.BaseResponse;

/**
 * The answer of data/get: the data stored on the server since the given time.
 */
public class DownloadDataBean extends BaseResponse {
    public Object data;
}
