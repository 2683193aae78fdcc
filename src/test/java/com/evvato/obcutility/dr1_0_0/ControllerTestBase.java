package com.evvato.obcutility.dr1_0_0;

import com.evvato.duet.controller.Controller;
import com.evvato.duet.devicesdk.base.ModuleActivator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the module's bundle through the stand-in controller, as the README's start command does,
 * with its web server on a free port, and reads what the module sends back to the controller's
 * program.
 */
public abstract class ControllerTestBase {
  private static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
  private static PrintStream standardOut;
  protected static Controller controller;
  protected static int port;

  @BeforeClass
  public static void startController() throws Exception {
    ServerSocket socket = new ServerSocket(0);
    port = socket.getLocalPort();
    socket.close();
    System.setProperty("http.port", Integer.toString(port));
    standardOut = System.out;
    System.setOut(new PrintStream(sent, true));
    controller = new Controller();
  }

  @AfterClass
  public static void stopController() throws Exception {
    controller.stop();
    System.setOut(standardOut);
  }

  @Before
  public void forgetSent() {
    sent.reset();
  }

  /**
   * @return The commands that the module sent since the last call, one a line, without the
   * device.
   */
  protected static String sent() {
    String text = sent.toString().replace(ModuleActivator.DEVICE + " ", "");
    sent.reset();
    return text;
  }
}
