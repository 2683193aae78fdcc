// Stand-in for the controller's module SDK, which cannot be had: only what the module uses.
package com.evvato.duet.devicesdk.base;

import java.util.EventObject;

/**
 * An event of a given type that a module raises.
 */
public class AdvancedEvent extends EventObject {
  public AdvancedEvent(Object source, TypeSafeEnumBase type) {
    super(source);
  }
}
