/*
 * Retrofit endpoints for the art and house special listings. Each is answered through a
 * BaseCallback, so a failure arrives as a RestError.
 */
package com.android.yesicity.api;

import com.android.yesicity.model.SpecialArt;
import com.android.yesicity.model.SpecialHouse;

import retrofit.http.GET;

public interface SpecialService {

    @GET("/special/arts")
    void getArtsList(BaseCallback<SpecialArt> specialArtCallback);

    @GET("/special/houses")
    void getHousesList(BaseCallback<SpecialHouse> specialHouseCallback);
}
