// Stand-in for the controller's module SDK, which cannot be had: only what the module uses.
package com.evvato.duet.devicesdk;

import com.evvato.duet.core.master.netlinx.Event;
import com.evvato.duet.core.osgi.DuetHttpContext;
import com.evvato.duet.da.NetLinxDevice;
import com.evvato.duet.devicesdk.base.ModuleComponentEvent;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.osgi.framework.BundleContext;

/**
 * Base of a module's device class: it takes commands from the controller's program, sends
 * commands back and may serve a servlet on the controller's web server.
 */
public abstract class Utility extends HttpServlet {
  private final NetLinxDevice device;
  private final Properties properties;
  private Server server;

  public Utility(BundleContext context, NetLinxDevice device, Properties properties) {
    this.device = device;
    this.properties = properties;
  }

  /**
   * Sets one of the module's properties.
   * @param name The property's name.
   * @param value The property's value.
   */
  public void setProperty(String name, String value) {
    properties.setProperty(name, value);
  }

  /**
   * Logs a message at a level, 1 for errors up to 4 for debugging, to standard error.
   */
  public void log(int level, String message) {
    System.err.println(level + ": " + message);
  }

  /**
   * Logs a message and the throwable that caused it.
   */
  public void log(int level, String message, Throwable throwable) {
    log(level, message + ": " + throwable);
  }

  /**
   * Delivers a module's command to the controller's program; this stand-in prints the device and
   * the command text on standard output, one line each.
   * @param event The event whose Event holds the command text.
   */
  public void processAdvancedEvent(ModuleComponentEvent event) {
    System.out.println(device + " " + new String(event.getEvent().dataValue));
  }

  /**
   * Registers a servlet on the controller's web server; this stand-in serves it at alias + "/*"
   * with embedded Jetty on localhost, on the port that the system property http.port gives
   * (8080 when unset).
   * @return The alias under which the servlet is served, "/" + alias.
   */
  public String registerServlet(String name, String title, String description, String alias,
      String path, Servlet servlet, Map<String, String> initParams, DuetHttpContext httpContext) {
    ServletHolder holder = new ServletHolder(servlet);
    holder.setInitParameters(initParams);
    ServletContextHandler handler = new ServletContextHandler();
    handler.setContextPath("/");
    handler.addServlet(holder, "/" + alias + "/*");
    server = new Server(new InetSocketAddress("localhost",
        Integer.parseInt(System.getProperty("http.port", "8080"))));
    server.setHandler(handler);
    try {
      server.start();
    } catch (Exception e) {
      throw new IllegalStateException("Could not serve /" + alias, e);
    }
    return "/" + alias;
  }

  /**
   * Stops serving the module's servlet, as the controller does when the module's bundle stops.
   */
  public void unregisterServlets() throws Exception {
    if (server != null)
      server.stop();
  }

  /**
   * Takes a command from the controller's program.
   * @param event The event for the module's device.
   * @param command The command text, HEADER-param1,param2.
   */
  public abstract void handleCommandEvent(Event event, String command);

  protected abstract void doAddNetLinxDeviceListeners();

  protected abstract boolean doNetLinxDeviceInitialization();

  public abstract boolean isDeviceOnLine();

  public abstract boolean isDataInitialized();
}
