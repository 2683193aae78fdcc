// Stand-in for the controller's module SDK, which cannot be had: only what the module uses.
package com.evvato.duet.devicesdk.base;

import com.evvato.duet.da.NetLinxDevice;
import com.evvato.duet.devicesdk.Utility;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Starts a module's device class, named by the bundle's Device-Class header, when the controller
 * starts the module's bundle, and registers it as a Utility service for the controller; stops its
 * servlets when the bundle stops.
 */
public class ModuleActivator implements BundleActivator {
  /** The device that this stand-in binds every module to. */
  public static final NetLinxDevice DEVICE = new NetLinxDevice(41001, 1, 0);

  private Utility utility;
  private ServiceRegistration<Utility> registration;

  public void start(BundleContext context) throws Exception {
    String name = context.getBundle().getHeaders().get("Device-Class");
    utility = (Utility) context.getBundle().loadClass(name)
        .getConstructor(BundleContext.class, NetLinxDevice.class, Properties.class)
        .newInstance(context, DEVICE, new Properties());
    registration = context.registerService(Utility.class, utility, null);
  }

  public void stop(BundleContext context) throws Exception {
    registration.unregister();
    utility.unregisterServlets();
  }
}
