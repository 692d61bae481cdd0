/*
 * Declares a Retrofit GET on /download that sends six query values and types the response as
 * Call<Void>, so no body is read.
 */
package com.pelderen.livewallpaper.tb_wallpaper.net;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Call;

public interface Api {

    /**
     * Retrofit leaves a query parameter out when its String argument is null.
     */
    @GET("/download")
    Call<Void> getRealTimeDownloads(
            @Query("c") String country, @Query("l") String language,
            @Query("t") int theme, @Query("bv") int buildVersion,
            @Query("ds") String deviceSpec, @Query("aid") String androidId);

}
