// Stand-in for the controller's module SDK, which cannot be had: only what the module uses.
package com.evvato.duet.devicesdk.base;

import com.evvato.duet.core.master.netlinx.Event;

import java.util.EventObject;

/**
 * An advanced event that a module sends to the controller's program, carrying its command as an
 * Event.
 */
public class ModuleComponentEvent extends EventObject {
  private final Event event;

  public ModuleComponentEvent(Object source, AdvancedEvent advancedEvent, Event event, int port) {
    super(source);
    this.event = event;
  }

  /**
   * @return The Event whose dataValue holds the command text.
   */
  public Event getEvent() {
    return event;
  }
}
