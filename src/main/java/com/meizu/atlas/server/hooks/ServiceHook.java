/*
 * A BaseHook around a given service object that uses ServiceHookHandle as its handle. Unlike the
 * other hooks here, it is built directly through a public constructor rather than as a singleton.
 */
package com.meizu.atlas.server.hooks;

import android.content.Context;

import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.handle.service.ServiceHookHandle;

public final class ServiceHook extends BaseHook {
  public ServiceHook(Object originService, Context context) {
    super(originService, context);
  }

  @Override protected final BaseHookHandle createProxy(Context context) {
    return new ServiceHookHandle(context);
  }
}
