// Stand-in for an outside platform service, named in the README; the class comment says what it does.
package com.torneno.services;

/**
 * Stand-in for the platform's user context: it names the user a call is made for. The real one
 * carries the user's session and rights.
 */
public class ServiceContext {
  private final String userName;

  public ServiceContext(String userName) {
    this.userName = userName;
  }

  public String getUserName() {
    return userName;
  }
}
