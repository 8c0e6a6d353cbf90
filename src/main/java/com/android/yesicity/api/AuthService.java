/*
 * Signs in through a Retrofit POST to the account sign-in path, with a caller-built Authorization
 * header, and returns a SignInResponse asynchronously.
 */
package com.android.yesicity.api;

import com.android.yesicity.model.SignInResponse;

import retrofit.Callback;
import retrofit.http.Header;
import retrofit.http.POST;

public interface AuthService {

  @POST("/account/sign_in.json")
  void signinAsync(@Header("Authorization") String basicAuth,
                    Callback<SignInResponse> cb);
}
