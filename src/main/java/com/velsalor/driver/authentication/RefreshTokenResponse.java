/*
 * Body of the access-token refresh call: the standard response fields plus the new token, read
 * from the JSON field accessToken.
 */
package com.velsalor.driver.authentication;

import com.google.gson.annotations.SerializedName;
import com.velsalor.driver.service.StandardResponse;

public class RefreshTokenResponse extends StandardResponse {
    @SerializedName("accessToken")
    public String accessToken;
}
