// Stand-in for the controller's module SDK, which cannot be had: only what the module uses.
package com.evvato.duet.core.master.netlinx;

import com.evvato.duet.da.NetLinxDevice;

/**
 * An event between the controller's program and a module.
 */
public class Event {
  public int type;
  public int dataType;
  public byte[] dataValue;
  /** The device that the event is for. */
  public NetLinxDevice device;

  /**
   * @return The event's device as text, device:port:system.
   */
  public String getDPS() {
    return String.valueOf(device);
  }
}
