/*
 * Drives the module with command text of the form HEADER-param1,param2 through the shared
 * controller and compares the replies that sent() collects. Each ADD or REMOVE sends no reply and
 * each GET answers with one line, so a test reads back its own keys.
 */
package com.evvato.obcutility.dr1_0_0;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The commands that the controller's program sends the module, and what the module answers.
 */
public class CommandTest extends ControllerTestBase {

  @Test
  public void addedKeysAreAnsweredByGet() {
    controller.command("APP.KEY.ADD-room.name,Board room");
    controller.command("APP.KEY.ADD-room.floor,2");
    controller.command("APP.KEY.GET-room.name");
    controller.command("APP.KEY.GET-room.floor");
    // Replies come one per line, in the order of the GET commands.
    assertEquals("APP.KEY.GET-room.name,Board room\nAPP.KEY.GET-room.floor,2\n", sent());
  }

  @Test
  public void removedKeyIsAnsweredEmpty() {
    controller.command("APP.KEY.ADD-removed,1");
    controller.command("APP.KEY.REMOVE-removed");
    controller.command("APP.KEY.GET-removed");
    // After REMOVE, GET still answers with the key and comma, but with an empty value.
    assertEquals("APP.KEY.GET-removed,\n", sent());
  }

  @Test
  public void quotedParameterIsStoredWhole() {
    controller.command("APP.KEY.ADD-quoted,\"a,b\"");
    controller.command("APP.KEY.GET-quoted");
    // The quotes keep the inner comma from splitting the parameter, and the reply repeats them.
    assertEquals("APP.KEY.GET-quoted,\"a,b\"\n", sent());
  }

  @Test
  public void commandWithoutParametersChangesNothing() {
    controller.command("APP.KEY.ADD-kept,1");
    // An empty command, and headers without a dash and parameter, produce no reply and leave
    // stored keys as they were.
    controller.command("");
    controller.command("APP.KEY.REMOVE");
    controller.command("APP.KEY.GET");
    assertEquals("", sent());
    controller.command("APP.KEY.GET-kept");
    assertEquals("APP.KEY.GET-kept,1\n", sent());
  }
}
