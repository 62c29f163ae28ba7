/*
 * Retrofit interface with two POST calls for route optimisation: one sends no body, the other
 * sends a JSON object. Both emit a StandardResponse.
 */
package com.velsalor.driver.service;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RouteService {

    String ROUTING_URL = "https://routing.example/";

    @POST("mobile/carrier/route")
    Observable<StandardResponse> optimiseRoute();

    @POST("mobile/carrier/route/location")
    Observable<StandardResponse> optimiseRouteWithLocation(
            @Body JsonObject jsonObject);

}
