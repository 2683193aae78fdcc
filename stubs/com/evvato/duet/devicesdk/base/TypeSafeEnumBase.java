// Stand-in for the controller's module SDK, which cannot be had: only what the module uses.
package com.evvato.duet.devicesdk.base;

/**
 * Base of the type-safe enumerations of advanced event types.
 */
public class TypeSafeEnumBase {
  protected TypeSafeEnumBase(String name) {
  }
}
