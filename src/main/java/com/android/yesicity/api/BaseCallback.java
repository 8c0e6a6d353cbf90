/*
 * Adapts Retrofit's Callback to simpler hooks: success(T), which drops the raw Response, and
 * failure(RestError), which receives the Retrofit error converted to a RestError.
 */
package com.android.yesicity.api;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseCallback<T> implements Callback<T> {

  public abstract void success(T t);

  public abstract void failure(RestError error);

  @Override
  public void failure(RetrofitError error) {
    RestError restError = handleError(error);
    failure(restError);
  }

  @Override
  public void success(T t, Response response) {
    success(t);
  }

  /**
   * A network error gets the fixed message "网络错误" ("network error"). Any other error has its body
   * parsed as a RestError, and if parsing throws, the body's toString becomes the error text.
   */
  private RestError handleError(RetrofitError error) {
    RestError restError = null;
    if (error.isNetworkError()) {
      restError = new RestError(error);
      restError.setError("网络错误");
    } else {
      try {
        restError = (RestError)error.getBodyAs(RestError.class);
      } catch (Exception e) {
        Response response = error.getResponse();
        restError = new RestError(error);
        restError.setError(response.getBody().toString());
      }
      // If the body converts to null, restError stays null, and failure(RestError) receives null.
      if (null != restError) {
        restError.setOrignalError(error);
        restError.setNetworkError(false);
      }
    }
    return restError;
  }
}
