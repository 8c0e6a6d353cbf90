/*
 * Holds an API failure, either parsed from an error body or built from a RetrofitError by
 * BaseCallback, and turns its error value into a readable description.
 */
package com.android.yesicity.api;

import java.util.List;

import retrofit.RetrofitError;

public class RestError {
  private Object error;
  private String errorDescription;
  private RetrofitError orignalError;
  private boolean isNetworkError;

  public RestError() {
  }

  /**
   * Copies the network flag straight from the Retrofit error.
   */
  public RestError(RetrofitError error){
    this.orignalError = error;
    this.isNetworkError = error.isNetworkError();
  }

  public RetrofitError getOrignalError() {
    return orignalError;
  }

  public void setOrignalError(RetrofitError orignalError) {
    this.orignalError = orignalError;
  }

  public boolean isNetworkError() {
    return isNetworkError;
  }

  public void setNetworkError(boolean isNetworkError) {
    this.isNetworkError = isNetworkError;
  }

  /**
   * A list error yields its first element; for example, ["name taken", "x"] gives "name taken". A
   * String error yields itself. Any other value, or an empty list, keeps the current
   * errorDescription.
   */
  public String getErrorDescription(){
    if (error instanceof List) {
      List<?> list = (List<?>) error;
      if(!list.isEmpty()) {
        errorDescription = list.get(0).toString();
      }
    }else if(error instanceof String){
      errorDescription = error.toString();
    }
    return errorDescription;
  }

  public Object getError() {
    return error;
  }

  public void setError(Object error) {
    this.error = error;
  }
}
