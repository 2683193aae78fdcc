/*
 * Checks the servlet the module serves under /obc on the port the base class picked, through
 * pages, JSON reads and writes, and the commands a write sends back. open builds each URL, read
 * takes a whole stream as text, get parses the reply as JSON, and send writes a body and returns
 * the status, which post requires to be 200. Writes are checked twice: by the ADD commands that
 * sent() collects, and by reading the same path back. All tests share one controller and its
 * stored keys, so each test uses its own key names.
 */
package com.evvato.obcutility.dr1_0_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The module's configuration web API and pages, over HTTP, and its link in the controller's web
 * folder.
 */
public class WebApiTest extends ControllerTestBase {

  private static HttpURLConnection open(String path) throws IOException {
    return (HttpURLConnection) new URL("http://localhost:" + port + "/obc/" + path).openConnection();
  }

  private static String read(InputStream in) {
    // The \A delimiter makes the whole stream one token, and an empty stream has no token, so it
    // yields "".
    Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
    return scanner.hasNext() ? scanner.next() : "";
  }

  private static JSONObject get(String path) throws IOException {
    return new JSONObject(read(open(path).getInputStream()));
  }

  /**
   * setDoOutput makes the request a POST, body.toString serves both JSONObject and raw strings,
   * and getResponseCode sends the request and waits for the reply.
   */
  private static int send(String path, Object body) throws IOException {
    HttpURLConnection connection = open(path);
    connection.setDoOutput(true);
    connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
    return connection.getResponseCode();
  }

  private static void post(String path, Object body) throws IOException {
    assertEquals(200, send(path, body));
  }

  private static void assertSimilar(JSONObject expected, JSONObject actual) {
    // similar ignores key order, and the message shows the actual JSON when they differ.
    assertTrue(actual.toString(), expected.similar(actual));
  }

  @Test
  public void pageIsServedAndMissingFileGives404() throws IOException {
    HttpURLConnection page = open("");
    assertEquals("text/html", page.getContentType());
    // The root path must serve the bundled /http/index.html unchanged, as text/html.
    assertEquals(read(getClass().getResourceAsStream("/http/index.html")), read(page.getInputStream()));
    assertEquals(404, open("missing.html").getResponseCode());
  }

  @Test
  public void manifestListsAddedEntries() throws IOException {
    controller.command("MANIFEST.ADD-Room Booking");
    controller.command("MANIFEST.ADD-Lighting");
    // Entries come back as a JSON array in the order of their MANIFEST.ADD commands.
    assertEquals("[\"Room Booking\",\"Lighting\"]", read(open("api/manifest").getInputStream()));
  }

  @Test
  public void versionsGiveTheirKeys() throws IOException {
    controller.command("APP.KEY.ADD-obc.versions.netlinx,4.1");
    controller.command("APP.KEY.ADD-obc.versions.masterFW,1.6");
    controller.command("APP.KEY.ADD-obc.versions.masterSN,SN1");
    controller.command("APP.KEY.ADD-obc.versions.masterMAC,00:60:9f");
    // Each obc.versions.* key appears under its name without the prefix.
    assertSimilar(new JSONObject("{netlinx:'4.1',masterFW:'1.6',masterSN:SN1,masterMAC:'00:60:9f'}"),
        get("api/versions"));
  }

  @Test
  public void roomSettingsAreSavedAndSentToController() throws IOException {
    controller.command("APP.KEY.ADD-room.room2.name,Annex");
    JSONObject room = new JSONObject("{name:'Board, room',supportPhoneNumber:'1',atcPhone:'2',"
        + "vtcISDN:'3',vtcIP:'4',autoOff_enabled:true,autoOff_clockOffTime:'22:00',"
        + "autoOff_inactivityCount:'30'}");
    post("api/settings/room/room1", room);
    // Each field becomes one ADD in field order: the name holding a comma is quoted, the phone
    // fields go to keys with no room1 part, and the autoOff fields go under room1 without the
    // room. prefix.
    assertEquals("APP.KEY.ADD-room.room1.name,\"Board, room\"\n"
        + "APP.KEY.ADD-room.room1.supportPhoneNumber,1\n"
        + "APP.KEY.ADD-room.atc1DialInPhoneNumber,2\n"
        + "APP.KEY.ADD-room.vtc1DialInH320,3\n"
        + "APP.KEY.ADD-room.vtc1DialInH323,4\n"
        + "APP.KEY.ADD-room1.autoOff.enabled,true\n"
        + "APP.KEY.ADD-room1.autoOff.clockOffTime,22:00\n"
        + "APP.KEY.ADD-room1.autoOff.inactivityCount,30\n", sent());
    assertSimilar(room, get("api/settings/room/room1"));
    // room2 is read from a key set only by command, so GET reads stored keys rather than earlier
    // posts.
    assertEquals("Annex", get("api/settings/room/room2").getString("name"));
  }

  @Test
  public void helpDeskIsSaved() throws IOException {
    JSONObject help = new JSONObject("{helpDeskPhoneNumber:'555',installedBy:Acme,installerPhoneNumber:'556'}");
    post("api/settings/help", help);
    assertSimilar(help, get("api/settings/help"));
  }

  @Test
  public void relaysAreSaved() throws IOException {
    String[][] relays = {{"screen", "up", "down"}, {"lift", "up", "down"}, {"shade", "open", "close"}};
    for (String[] relay : relays) {
      JSONObject actions = new JSONObject()
          .put(relay[1], new JSONObject("{action:pulse,time:5}"))
          .put(relay[2], new JSONObject("{action:hold,time:10}"))
          .put("stop", new JSONObject("{action:release,time:0}"));
      post("api/environment/" + relay[0] + "/" + relay[0] + "1", actions);
      assertSimilar(actions, get("api/environment/" + relay[0] + "/" + relay[0] + "1"));
    }
  }

  @Test
  public void lightingControllersAndScenesAreSaved() throws IOException {
    JSONObject lighting = new JSONObject("{controllers:[{value:'1'},{value:'2'}],"
        + "scenes:[{label:Bright,value:'10'},{label:Dim,value:'11'}]}");
    post("api/environment/lighting/lights", lighting);
    // GET adds lightSystem as an empty string, so the expected object needs it too.
    assertSimilar(lighting.put("lightSystem", ""), get("api/environment/lighting/lights"));
    JSONObject fewer = new JSONObject("{controllers:[{value:'3'}],scenes:[{label:Only,value:'12'}]}");
    post("api/environment/lighting/lights", fewer);
    // Posting one controller and one scene after two of each leaves only the new ones, so a post
    // replaces the lists.
    assertSimilar(fewer.put("lightSystem", ""), get("api/environment/lighting/lights"));
  }

  @Test
  public void irPulseTimeIsKeptInTenthsOfASecond() throws IOException {
    post("api/settings/ir/projector", "{pulseTime:1.5}");
    // 1.5 seconds is stored as 15.0 tenths, and GET divides it back to 1.5.
    assertEquals("APP.KEY.ADD-ir.projector,15.0\n", sent());
    assertEquals(1.5, get("api/settings/ir/projector").getDouble("pulseTime"), 0);
  }

  @Test
  public void postThatIsNotJsonIsRefusedAndChangesNothing() throws IOException {
    controller.command("APP.KEY.ADD-ir.kept,20");
    // A form-encoded body is not JSON, so it gets 400, sends no command, and the stored 20 still
    // reads as 2.0.
    assertEquals(400, send("api/settings/ir/kept", "pulseTime=1"));
    assertEquals("", sent());
    assertEquals(2.0, get("api/settings/ir/kept").getDouble("pulseTime"), 0);
  }

  @Test
  public void webFolderLinksToThePage() throws IOException {
    // The redirect page written to the web folder must match the bundled index-redirect.html.
    assertEquals(read(getClass().getResourceAsStream("/http/index-redirect.html")),
        read(new FileInputStream("/user/rpm/index.html")));
  }
}
