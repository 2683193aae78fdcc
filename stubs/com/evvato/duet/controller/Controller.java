// Stand-in for the room controller that runs the module: not the controller's firmware, only what
// starts the module's bundle and hands it the controller program's commands.
package com.evvato.duet.controller;

import com.evvato.duet.core.master.netlinx.Event;
import com.evvato.duet.devicesdk.Utility;
import com.evvato.duet.devicesdk.base.ModuleActivator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Creates the controller's web folder /user/rpm, starts Apache Felix, installs the module's bundle
 * from target/classes and starts it; each line on standard input then goes to the module as a
 * command from the controller's program.
 */
public class Controller {
  private final Framework framework;

  public Controller() throws Exception {
    new File("/user/rpm").mkdirs(); // the controller's web folder, where the module links its page
    Map<String, String> config = new HashMap<String, String>();
    config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
    config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
    config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.evvato.duet.core.master.netlinx,"
        + "com.evvato.duet.core.osgi,com.evvato.duet.da,com.evvato.duet.devicesdk,"
        + "com.evvato.duet.devicesdk.base,javax.servlet,javax.servlet.http,org.json");
    framework = new FrameworkFactory().newFramework(config);
    framework.start();
    framework.getBundleContext()
        .installBundle("reference:" + new File("target/classes").toURI()).start();
  }

  /**
   * Hands the module a command from the controller's program.
   * @param command The command text, HEADER-param1,param2.
   */
  public void command(String command) {
    BundleContext context = framework.getBundleContext();
    Event event = new Event();
    event.device = ModuleActivator.DEVICE;
    context.getService(context.getServiceReference(Utility.class)).handleCommandEvent(event, command);
  }

  /**
   * Stops the module's bundle and the framework.
   */
  public void stop() throws Exception {
    framework.stop();
    framework.waitForStop(0);
  }

  public static void main(String[] args) throws Exception {
    Controller controller = new Controller();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; )
      controller.command(line);
    controller.stop();
  }
}
