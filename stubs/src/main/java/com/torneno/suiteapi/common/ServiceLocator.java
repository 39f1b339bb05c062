// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.suiteapi.common;

import com.torneno.services.ServiceContext;
import com.torneno.type.ExtendedDataTypeProvider;

/**
 * Stand-in for the platform's service locator: hands out the administrator's user context and a
 * type service that holds no types beyond the built-in ones.
 */
public final class ServiceLocator {
  private ServiceLocator() {
  }

  public static ServiceContext getAdministratorServiceContext() {
    return new ServiceContext();
  }

  public static ExtendedDataTypeProvider getTypeService(ServiceContext context) {
    return new ExtendedDataTypeProvider() {
    };
  }
}
