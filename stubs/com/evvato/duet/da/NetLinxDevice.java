// Stand-in for the controller's module SDK, which cannot be had: only what the module uses.
package com.evvato.duet.da;

/**
 * A controller device that a module is bound to, written device:port:system.
 */
public class NetLinxDevice {
  private final int number;
  private final int port;
  private final int system;

  public NetLinxDevice(int number, int port, int system) {
    this.number = number;
    this.port = port;
    this.system = system;
  }

  /**
   * @return The device as text, device:port:system.
   */
  public String toString() {
    return number + ":" + port + ":" + system;
  }
}
