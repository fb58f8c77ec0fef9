/*
 * Declares a Retrofit call that posts a plan unit code, plan year and imeino value and returns the
 * matching WorkPojo list.
 */
package nic.mactionsoft_live.utility.retrofit;

import java.util.List;

import nic.mactionsoft_live.entities.city.WorkPojo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("workListByPlanYearAndPlanUnitCode")
    Call<List<WorkPojo>> getWorkList(@Field ("planunitcode") String planunitcode,
                                     @Field ("planyear") String planyear,
                                     @Field ("imeino") String imeino);
}
