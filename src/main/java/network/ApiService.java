/*
 * Declares the Retrofit endpoints the client calls: two POST uploads that send a raw request body
 * and get a BaseResponse, and two GET queries whose JSON is mapped onto model beans, each returned
 * as an RxJava Observable.
 */
package network;

import com.norsavo.blewatch.base.Model.DeviceConfigBean;
import com.norsavo.blewatch.base.Model.DownloadDataBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    @POST("data/upload")
    Observable<BaseResponse> uploadData(@Body RequestBody data);

    @POST("appCrashLog/upload")
    Observable<BaseResponse> uploadCrashLog(@Body RequestBody data);

    /**
     * Both values are passed as strings and sent as the time and size query parameters.
     */
    @GET("data/get")
    Observable<DownloadDataBean> getData(@Query("time") String time, @Query("size") String size);

    @GET("comm/getAppFunctionConfigs")
    Observable<DeviceConfigBean> getAppFunctionConfigs(@Query("appName") String appName);

}
