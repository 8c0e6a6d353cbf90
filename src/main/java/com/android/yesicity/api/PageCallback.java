/*
 * Receives a paged response as a raw map, wraps it in a Page built with the element class, and
 * hands that Page to success(Page).
 */
package com.android.yesicity.api;

import com.android.yesicity.model.Page;

import java.util.Map;

public abstract class PageCallback<T> extends BaseCallback<Map<String, Object>> {

  private Class<T> elementType;

  /**
   * Leaves elementType null, and that null is what Page receives when success builds it.
   */
  public PageCallback() {
  }

  public PageCallback(Class<T> type) {
    this.elementType = type;
  }

  @Override
  public void success(Map<String, Object> stringObjectMap) {
    Page<T> pageBean = new Page<T>(stringObjectMap, elementType);
    success(pageBean);
  }

  public abstract void success(Page<T> tPage);
}
