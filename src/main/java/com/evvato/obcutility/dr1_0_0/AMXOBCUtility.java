/*
 * Keeps a key/value settings store that is shared between NetLinx command strings and an HTTP JSON
 * interface, and it also serves web files bundled in the jar. handleCommandEvent adds manifest
 * entries and adds, removes or reads keys. doPost and doGet read and write the same keys under
 * fixed naming schemes. Each REST write goes through keyUpdate, which echoes the change back as an
 * APP.KEY.ADD feedback command. The servlet alias obtained in the constructor gates both HTTP
 * handlers, so it must be registered before any request can be routed.
 */
package com.evvato.obcutility.dr1_0_0;

import com.evvato.duet.core.master.netlinx.Event;
import com.evvato.duet.core.osgi.DuetHttpContext;
import com.evvato.duet.da.NetLinxDevice;
import com.evvato.duet.devicesdk.Utility;
import com.evvato.duet.devicesdk.base.AdvancedEvent;
import com.evvato.duet.devicesdk.base.ModuleComponentEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osgi.framework.BundleContext;

public class AMXOBCUtility extends Utility {
	/**
	 * Alias returned by registerServer. While it is null, doGet and doPost return without
	 * answering. Once it is set, every URI they handle must begin with it.
	 */
	private String alias = null;

	/**
	 * Store shared by the command handler and the HTTP handlers. REST routes reach it through
	 * fixed key names such as room.room1.name or relays.<name>.up.time.
	 */
	public KeyValues keys = new KeyValues();
	/**
	 * Filled by MANIFEST.ADD commands and returned whole by GET api/manifest. Duplicates are kept.
	 * The copy-on-write list lets the JSON array be built from a snapshot even while an add runs.
	 */
	public List manifest = new CopyOnWriteArrayList();

	public AMXOBCUtility(BundleContext context, NetLinxDevice device, Properties props) {
		super(context, device, props);
		setProperty("IGNORE-UNKNOWN-NETLINX-COMMAND", "true");

		// initialize http REST server and web config link
		registerServer();
		// If the link file cannot be written, the failure is only logged, so construction still
		// completes with the server registered.
		createWebConfigurationLink();

	}

	/**
	 * No listeners are attached, and initialization reports success at once.
	 */
	protected void doAddNetLinxDeviceListeners() {
	}

	protected boolean doNetLinxDeviceInitialization() {
		return true;
	}

	/**
	 * Always reports online and initialized; neither answer depends on any device reply.
	 */
	public boolean isDeviceOnLine() {
		return true;
	}

	public boolean isDataInitialized() {
		return true;
	}

	public void handleCommandEvent(Event evt, String cmdData) {
		// Null events and empty command strings are dropped before parsing.
		if (evt == null || cmdData == null || cmdData.length() == 0)
			return;
		log(4, "handleCommandEvent(" + cmdData + "): "
				+ evt.getDPS());
		try {
			String data = cmdData.trim();

			// Matching below uses indexOf, so a header that contains a name anywhere matches, and
			// the first matching branch wins. Unknown headers fall through with nothing done.
			String hdr = StringUtil.getSnapiHeader(data).toUpperCase();

			ArrayList params = StringUtil.getSnapiParams(data);

			if (hdr == null) {
			} else if (hdr.indexOf("MANIFEST.ADD") >= 0) {
				if (params != null && !params.isEmpty()) {
					// Only the first parameter is stored; any extra parameters are ignored.
					manifest.add(params.get(0));
				}
			} else if (hdr.indexOf("APP.KEY.ADD") >= 0) {
				// Needs at least a key and a value; a shorter list is skipped. The pair is stored
				// directly, so unlike keyUpdate no feedback is echoed.
				if (params != null && params.size() >= 2) {
					keys.add(params.get(0).toString(), params.get(1)
							.toString());
				}
			} else if (hdr.indexOf("APP.KEY.REMOVE") >= 0) {
				if (params != null && !params.isEmpty()) {
					// Removes the named key without sending any feedback.
					keys.remove(params.get(0).toString());
				}
			} else if (hdr.indexOf("APP.KEY.GET") >= 0) {
				if (params != null && !params.isEmpty()) {
					// Replies on port 1 with the key, a comma, and the stored value passed through
					// escapeParameter, sent under the APP.KEY.GET header.
					sendAdvancedCommandFeedback("APP.KEY.GET",
							params.get(0).toString() + ","
									+ StringUtil.escapeParameter(keys.get(params.get(0).toString())), 1);
				}
			}
		} catch (Exception e) {
			// Any failure while parsing or dispatching is logged at level 1 and swallowed, so one
			// bad command does not stop later ones.
			log(1, "handleCommandEvent failed with "
					+ e.getMessage());
		}
	}

	/**
	 * Used by every REST write. It stores the pair, then echoes it as APP.KEY.ADD on port 1. The
	 * value is escaped but the key is not.
	 */
	protected void keyUpdate(String key, String value) {
		keys.add(key, value);
		sendAdvancedCommandFeedback("APP.KEY.ADD", key + ","
				+ StringUtil.escapeParameter(value), 1);
	}

	public void sendAdvancedCommandFeedback(String cmd, String msg, int port) 
	{
				// Joins command and message with a dash. For example, APP.KEY.ADD and
				// room1.autoOff.enabled,true become APP.KEY.ADD-room1.autoOff.enabled,true.
				cmd = cmd + "-" + msg;
				
				Event e = new Event();
				e.type = 64;    
				e.dataType = 9;
				// Encoded with the platform default charset, since getBytes() is given none.
				e.dataValue = cmd.getBytes();
				
				// Wraps the raw event with the given port and hands it to the base class's
				// processAdvancedEvent.
				processAdvancedEvent(new ModuleComponentEvent(this,
						new AdvancedEvent(this, new CustomAdvancedEvent("")), e, port));
	}
	
	
	// Start: HTTP REST API Methods

	private void registerServer() {
		// The context supplies no MIME types or resources and returns true from handleSecurity, so
		// requests reach doGet or doPost. Content types and files are handled in sendResource
		// instead.
		DuetHttpContext context = new DuetHttpContext() {
			public String getMimeType(String name) {
				return null;
			}

			public boolean handleSecurity(HttpServletRequest req,
					HttpServletResponse resp) throws IOException {
				return true;
			}

			public URL getResource(String name) {
				return null;
			}
		};

		Hashtable<String, String> initParams = new Hashtable<String, String>();

		// this is the license key for the module
		initParams.put("LicenseKey", "YOUR_LICENSE_KEY");

		// Keeps the returned alias. doGet and doPost strip it, plus one slash, from each URI to
		// get the route.
		this.alias = this.registerServlet("RPM", "Configuration",
				"View/Edit the RPM configuration settings.", "obc", "/", this,
				initParams, context);

	}

	private void createWebConfigurationLink() {
		try {
			//copy redirect index file from jar to /user/rpm/index.html
			OutputStream out = new FileOutputStream("/user/rpm/index.html");
			InputStream in = this.getClass().getResourceAsStream("/http/index-redirect.html");
	        // Any failure while opening the target file or copying is logged by the catch below
	        // and ignored.
	        FileUtil.copyAndClose(in, out);
		} catch (Exception e) {
			log(1, "Could not create web configuration link", e);
		}
	}
	
	/**
	 * Routes a JSON POST to one settings group by matching substrings of the path after the alias,
	 * and writes each field through keyUpdate. Fields are applied in order, so if a later field is
	 * missing, the earlier ones are already stored and echoed before the 400 reply.
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		String uri = request.getRequestURI();
		String path = null;
		// URIs outside the alias get nothing written to the response here.
		if (alias == null || !uri.startsWith(alias)) {
			return;
		}

		JSONObject jsonObj = getPostedJson(request);
		// A body that is not a JSON object gets 400 before any key changes.
		if (jsonObj == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		// Drops the alias and its following slash. For example, with alias /cfg, the URI
		// /cfg/api/settings/help gives api/settings/help.
		path = uri.substring(alias.length() + 1);
		
		// Branches test with indexOf in this order, so a path that matches several patterns takes
		// the first.
		if (path.indexOf("api/settings/room/room1") >= 0) {
			try {
				keyUpdate("room.room1.name", jsonObj.getString("name"));
				keyUpdate("room.room1.supportPhoneNumber", jsonObj.getString("supportPhoneNumber"));
				keyUpdate("room.atc1DialInPhoneNumber", jsonObj.getString("atcPhone"));
				keyUpdate("room.vtc1DialInH320", jsonObj.getString("vtcISDN"));
				keyUpdate("room.vtc1DialInH323", jsonObj.getString("vtcIP"));
				// Stored as the text true or false, which the GET route reads back through
				// keys.getBoolean.
				keyUpdate("room1.autoOff.enabled", Boolean.toString(jsonObj.getBoolean("autoOff_enabled")));
				keyUpdate("room1.autoOff.clockOffTime", jsonObj.getString("autoOff_clockOffTime"));
				keyUpdate("room1.autoOff.inactivityCount", jsonObj.getString("autoOff_inactivityCount"));
			} catch (JSONException e) {
				log(1, "doPost(" + path + ") failed with "
						+ e.getMessage());
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
		} else if (path.indexOf("api/settings/room/room2") >= 0) {
			try {
				keyUpdate("room.room2.name", jsonObj.getString("name"));
				keyUpdate("room.room2.supportPhoneNumber", jsonObj.getString("supportPhoneNumber"));
				keyUpdate("room.atc2DialInPhoneNumber", jsonObj.getString("atcPhone"));
				keyUpdate("room.vtc2DialInH320", jsonObj.getString("vtcISDN"));
				keyUpdate("room.vtc2DialInH323", jsonObj.getString("vtcIP"));
				keyUpdate("room2.autoOff.enabled", Boolean.toString(jsonObj.getBoolean("autoOff_enabled")));
				keyUpdate("room2.autoOff.clockOffTime", jsonObj.getString("autoOff_clockOffTime"));
				keyUpdate("room2.autoOff.inactivityCount", jsonObj.getString("autoOff_inactivityCount"));
			} catch (JSONException e) {
				log(1, "doPost(" + path + ") failed with "
						+ e.getMessage());
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
		} else if (path.indexOf("api/settings/help") >= 0) {
			try {
				keyUpdate("room.helpDeskPhoneNumber", jsonObj.getString("helpDeskPhoneNumber"));
				keyUpdate("room.installedBy",jsonObj.getString("installedBy"));
				keyUpdate("room.installerPhoneNumber", jsonObj.getString("installerPhoneNumber"));
			} catch (JSONException e) {
				log(1, "doPost(" + path + ") failed with "
						+ e.getMessage());
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
		} else if (path.indexOf("api/environment/screen/") >= 0) {
			// The name that getRightString takes after /screen/ becomes the middle of each key.
			// For example, name main with an up time of 5 stores relays.main.up.time as 5.
			String screen = StringUtil.getRightString(path, "/screen/");
			
			try {
				JSONObject up = jsonObj.getJSONObject("up");
				keyUpdate("relays." + screen + ".up.action", up.getString("action"));
				// Each time must pass getInt and is stored as decimal text.
				keyUpdate("relays." + screen + ".up.time", Integer.toString(up.getInt("time")));
				JSONObject down = jsonObj.getJSONObject("down");
				keyUpdate("relays." + screen + ".down.action", down.getString("action"));
				keyUpdate("relays." + screen + ".down.time", Integer.toString(down.getInt("time")));
				JSONObject stop = jsonObj.getJSONObject("stop");
				keyUpdate("relays." + screen + ".stop.action", stop.getString("action"));
				keyUpdate("relays." + screen + ".stop.time", Integer.toString(stop.getInt("time")));
			} catch (JSONException e) {
				log(1, "doPost(" + path + ") failed with "
						+ e.getMessage());
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}

		} else if (path.indexOf("api/environment/lift/") >= 0) {
			// Lifts use the same relays.<name> scheme as screens, so a lift and a screen with the
			// same name write the same keys.
			String lift = StringUtil.getRightString(path, "/lift/");
			
			try {
				JSONObject up = jsonObj.getJSONObject("up");
				keyUpdate("relays." + lift + ".up.action", up.getString("action"));
				keyUpdate("relays." + lift + ".up.time", Integer.toString(up.getInt("time")));
				JSONObject down = jsonObj.getJSONObject("down");
				keyUpdate("relays." + lift + ".down.action", down.getString("action"));
				keyUpdate("relays." + lift + ".down.time", Integer.toString(down.getInt("time")));
				JSONObject stop = jsonObj.getJSONObject("stop");
				keyUpdate("relays." + lift + ".stop.action", stop.getString("action"));
				keyUpdate("relays." + lift + ".stop.time", Integer.toString(stop.getInt("time")));
			} catch (JSONException e) {
				log(1, "doPost(" + path + ") failed with "
						+ e.getMessage());
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}

		} else if (path.indexOf("api/environment/shade/") >= 0) {
			// Shades use open and close in place of up and down, plus stop.
			String shade = StringUtil.getRightString(path, "/shade/");
			
			try {
				JSONObject open = jsonObj.getJSONObject("open");
				keyUpdate("relays." + shade + ".open.action", open.getString("action"));
				keyUpdate("relays." + shade + ".open.time", Integer.toString(open.getInt("time")));
				JSONObject close = jsonObj.getJSONObject("close");
				keyUpdate("relays." + shade + ".close.action", close.getString("action"));
				keyUpdate("relays." + shade + ".close.time", Integer.toString(close.getInt("time")));
				JSONObject stop = jsonObj.getJSONObject("stop");
				keyUpdate("relays." + shade + ".stop.action", stop.getString("action"));
				keyUpdate("relays." + shade + ".stop.time", Integer.toString(stop.getInt("time")));
			} catch (JSONException e) {
				log(1, "doPost(" + path + ") failed with "
						+ e.getMessage());
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}

		} else if (path.indexOf("api/environment/lighting/") >= 0) {
			String lighting = StringUtil.getRightString(path, "/lighting/");
			
			JSONObject controller;
			JSONObject scene;
			try {
				// A missing or null controllers field leaves the stored controllers untouched. A
				// present array replaces them.
				if (!jsonObj.isNull("controllers")) {
					JSONArray controllers = jsonObj.getJSONArray("controllers");
					int idx = 1;
					for (int i = 0; i < controllers.length(); i++) {
						controller = controllers.getJSONObject(i);
						// Indices are 1-based and contiguous, because the GET route reads them by
						// counting up from 1 until one is missing.
						keyUpdate(lighting + ".args.controller[" + idx + "]", controller.getString("value"));
						idx++;
					}
					// Removes entries left over from a longer earlier list. For example, with 3
					// stored and 2 posted, [1] and [2] are rewritten, idx becomes 3, [3] is
					// removed, and the loop stops at the absent [4]. These removals are not echoed
					// as feedback.
					while (keys.contains(lighting + ".args.controller[" + idx + "]")) {
						keys.remove(lighting + ".args.controller[" + idx + "]");
						idx++;
					}
				}
				if (!jsonObj.isNull("scenes")) {
					JSONArray scenes = jsonObj.getJSONArray("scenes");
					int idx = 1;
					for (int i = 0; i < scenes.length(); i++) {
						scene = scenes.getJSONObject(i);
						// Each scene writes a label key and an address key under the same index.
						keyUpdate(lighting + ".guiMappings.scene" + idx, scene.getString("label"));
						keyUpdate(lighting + ".args.sceneAddr[" + idx + "]", scene.getString("value"));
						idx++;
					}
					// Stale scenes are found by their address key alone, and both keys for that
					// index are removed.
					while (keys.contains(lighting + ".args.sceneAddr[" + idx + "]")) {
						keys.remove(lighting + ".guiMappings.scene" + idx);
						keys.remove(lighting + ".args.sceneAddr[" + idx + "]");
						idx++;
					}
				}

			} catch (JSONException e) {
				log(1, "doPost(" + path + ") failed with "
						+ e.getMessage());
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}

		} else if (path.indexOf("api/settings/ir/") >= 0) {
			String irDev = StringUtil.getRightString(path, "/ir/");
			
			try {
				// For example, pulseTime 0.5 is stored under ir.<device> as 5.0, and the GET route
				// divides by 10 to return 0.5.
				double value = jsonObj.getDouble("pulseTime");
				value = value*10.0;  //convert to tenths of a second
				keyUpdate("ir." + irDev, Double.toString(value));
			} catch (JSONException e) {
				log(1, "doPost(" + path + ") failed with "
						+ e.getMessage());
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}

		} 

	}
	
	/**
	 * Reads the whole body line by line, rejoined with newlines, and closes the reader even if
	 * reading fails. Returns null when the text is not a JSON object, including an empty body, and
	 * doPost turns that into 400.
	 */
	protected JSONObject getPostedJson(HttpServletRequest request)
			throws ServletException, IOException {
		StringBuffer sb = new StringBuffer();

		BufferedReader reader = request.getReader();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} finally {
			reader.close();
		}

		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(sb.toString());
		} catch (JSONException e) {
			return null;
		}

		return jsonObj;
	}

	/**
	 * API paths are tried first as JSON. Anything else falls back to files bundled under /http/,
	 * and then to 404.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		

		String uri = request.getRequestURI();
		String path = null;
		if (alias == null || !uri.startsWith(alias)) {
			return;
		}

		path = uri.substring(alias.length() + 1);
		log(4, "doGet...path=" + path);
		
		if (path.startsWith("api/")) {
			// A route with nothing to return gives false, so an api/ path with no stored data
			// falls through to the file lookup.
			if (sendResponse(path, response))
				return;
		}

		// For example, css/site.css becomes /http/css/site.css, and an empty path maps to
		// /http/index.html.
		path = "/http/" + path;
		if(path.equals("/http/")) path="/http/index.html";
		if (sendResource(path, response))
			return;
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
	}

	/**
	 * Builds a JSON object from stored keys, or for the manifest a JSON array, and writes it.
	 * Returns false when both are empty so the caller can try the file lookup.
	 */
	private boolean sendResponse(String path, HttpServletResponse response)
			throws IOException {

		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		log(4, "sendResponse...path=" + path);

		if (path.indexOf("api/manifest") >= 0) {
			// Replaces the empty array with the manifest entries; the object stays empty for this
			// route.
			jsonArray = new JSONArray(manifest);
		}
		else if (path.indexOf("api/versions") >= 0) {
			try {
				// org.json drops a key whose value is null, so keys that were never set are simply
				// absent from the reply.
				jsonObject.put("netlinx", keys.get("obc.versions.netlinx"));
				jsonObject.put("masterFW", keys.get("obc.versions.masterFW"));
				jsonObject.put("masterSN", keys.get("obc.versions.masterSN"));
				jsonObject.put("masterMAC", keys.get("obc.versions.masterMAC"));
			} catch (JSONException e) {
				log(1, "sendResponse(" + path + ") failed with "
						+ e.getMessage());
			}
		} else if (path.indexOf("api/settings/room/room1") >= 0) {
			log(4, "sendResponse...hit for " + path);
			try {
				log(4, "sendResponse...name");
				jsonObject.put("name", keys.get("room.room1.name"));
				log(4, "sendResponse...supportPhoneNumber");
				jsonObject.put("supportPhoneNumber", keys.get("room.room1.supportPhoneNumber"));
				log(4, "sendResponse...atcPhone");
				jsonObject.put("atcPhone", keys.get("room.atc1DialInPhoneNumber"));
				log(4, "sendResponse...vtcISDN");
				jsonObject.put("vtcISDN", keys.get("room.vtc1DialInH320"));
				log(4, "sendResponse...vtcIP");
				jsonObject.put("vtcIP", keys.get("room.vtc1DialInH323"));
				log(4, "sendResponse...autoOff_enabled");
				jsonObject.put("autoOff_enabled", keys.getBoolean("room1.autoOff.enabled"));
				log(4, "sendResponse...autoOff_clockOffTime");
				jsonObject.put("autoOff_clockOffTime", keys.get("room1.autoOff.clockOffTime"));
				log(4, "sendResponse...autoOff_clockOffTime");
				jsonObject.put("autoOff_inactivityCount", keys.get("room1.autoOff.inactivityCount"));
				log(4, "sendResponse...DONE!!!");
			} catch (JSONException e) {
				log(1, "sendResponse(" + path + ") failed with "
						+ e.getMessage());
			}
		} else if (path.indexOf("api/settings/room/room2") >= 0) {
			try {
				jsonObject.put("name", keys.get("room.room2.name"));
				jsonObject.put("supportPhoneNumber", keys.get("room.room2.supportPhoneNumber"));
				jsonObject.put("atcPhone", keys.get("room.atc2DialInPhoneNumber"));
				jsonObject.put("vtcISDN", keys.get("room.vtc2DialInH320"));
				jsonObject.put("vtcIP", keys.get("room.vtc2DialInH323"));
				// Same field set as room1, read from the room2 and atc2/vtc2 keys that doPost
				// writes.
				jsonObject.put("autoOff_enabled", keys.getBoolean("room2.autoOff.enabled"));
				jsonObject.put("autoOff_clockOffTime", keys.get("room2.autoOff.clockOffTime"));
				jsonObject.put("autoOff_inactivityCount", keys.get("room2.autoOff.inactivityCount"));
			} catch (JSONException e) {
				log(1, "sendResponse(" + path + ") failed with "
						+ e.getMessage());
			}
		} else if (path.indexOf("api/settings/help") >= 0) {
			try {
				// Reads back the three help keys written by the api/settings/help POST route.
				jsonObject.put("helpDeskPhoneNumber", keys.get("room.helpDeskPhoneNumber"));
				jsonObject.put("installedBy", keys.get("room.installedBy"));
				jsonObject.put("installerPhoneNumber", keys.get("room.installerPhoneNumber"));
			} catch (JSONException e) {
				log(1, "sendResponse(" + path + ") failed with "
						+ e.getMessage());
			}
		} else if (path.indexOf("api/environment/screen/") >= 0) {
			// Reads the same relays.<name> keys that doPost writes; org.json turns the nested maps
			// into JSON objects.
			String screen = StringUtil.getRightString(path, "/screen/");
			Map up = new HashMap();
			Map down = new HashMap();
			Map stop = new HashMap();

			try {
				up.put("action", keys.get("relays." + screen + ".up.action"));
				up.put("time", keys.getInt("relays." + screen + ".up.time"));
				jsonObject.put("up", up);
				down.put("action", keys.get("relays." + screen + ".down.action"));
				down.put("time", keys.getInt("relays." + screen + ".down.time"));
				jsonObject.put("down", down);
				stop.put("action", keys.get("relays." + screen + ".stop.action"));
				stop.put("time", keys.getInt("relays." + screen + ".stop.time"));
				jsonObject.put("stop", stop);
			} catch (JSONException e) {
				log(1, "sendResponse(" + path + ") failed with "
						+ e.getMessage());
			}
		} else if (path.indexOf("api/environment/lift/") >= 0) {
			// Lift reads use the same relays.<name> keys as screens.
			String lift = StringUtil.getRightString(path, "/lift/");
			Map up = new HashMap();
			Map down = new HashMap();
			Map stop = new HashMap();

			try {
				up.put("action", keys.get("relays." + lift + ".up.action"));
				up.put("time", keys.getInt("relays." + lift + ".up.time"));
				jsonObject.put("up", up);
				down.put("action", keys.get("relays." + lift + ".down.action"));
				down.put("time", keys.getInt("relays." + lift + ".down.time"));
				jsonObject.put("down", down);
				stop.put("action", keys.get("relays." + lift + ".stop.action"));
				stop.put("time", keys.getInt("relays." + lift + ".stop.time"));
				jsonObject.put("stop", stop);
			} catch (JSONException e) {
				log(1, "sendResponse(" + path + ") failed with "
						+ e.getMessage());
			}
		} else if (path.indexOf("api/environment/shade/") >= 0) {
			// Shade reads return open, close and stop groups in the same scheme.
			String shade = StringUtil.getRightString(path, "/shade/");
			
			Map open = new HashMap();
			Map close = new HashMap();
			Map stop = new HashMap();

			try {
				open.put("action", keys.get("relays." + shade + ".open.action"));
				open.put("time", keys.getInt("relays." + shade + ".open.time"));
				jsonObject.put("open", open);
				close.put("action", keys.get("relays." + shade + ".close.action"));
				close.put("time", keys.getInt("relays." + shade + ".close.time"));
				jsonObject.put("close", close);
				stop.put("action", keys.get("relays." + shade + ".stop.action"));
				stop.put("time", keys.getInt("relays." + shade + ".stop.time"));
				jsonObject.put("stop", stop);
			} catch (JSONException e) {
				log(1, "sendResponse(" + path + ") failed with "
						+ e.getMessage());
			}

		} else if (path.indexOf("api/environment/lighting/") >= 0) {
			String lighting = StringUtil.getRightString(path, "/lighting/");
			
			try {
				// If lightSystem was never stored, it is left out; nothing in doPost writes it.
				jsonObject.put("lightSystem", keys.get(lighting + ".args.lightSystem"));
				// Lists are emitted only if index 1 exists, and they stop at the first missing
				// index, relying on the contiguous numbering doPost keeps.
				if (keys.contains(lighting + ".args.controller[1]")) {
					ArrayList controllers = new ArrayList();
					int cnt = 1;
					while ( keys.contains(lighting + ".args.controller[" + cnt + "]")) {
						Map controller = new HashMap();
						controller.put("value", keys.get(lighting + ".args.controller[" + cnt + "]"));
						controllers.add(controller);
						cnt++;
					}
					jsonObject.put("controllers", controllers);
				}
				if (keys.contains(lighting + ".args.sceneAddr[1]")) {
					ArrayList scenes = new ArrayList();
					int cnt = 1;
					while ( keys.contains(lighting + ".args.sceneAddr[" + cnt + "]")) {
						Map scene = new HashMap();
						// A scene whose label key is absent still appears, carrying only its
						// value.
						scene.put("label", keys.get(lighting + ".guiMappings.scene" + cnt));
						scene.put("value", keys.get(lighting + ".args.sceneAddr[" + cnt + "]"));
						scenes.add(scene);
						cnt++;
					}
					jsonObject.put("scenes", scenes);
				}
			} catch (JSONException e) {
				log(1, "sendResponse(" + path + ") failed with "
						+ e.getMessage());
			}

		} else if (path.indexOf("api/settings/ir/") >= 0) {
			String irDev = StringUtil.getRightString(path, "/ir/");
			
			try {
				// Stored tenths are divided by 10 to give seconds again.
				Double value = keys.getDouble("ir." + irDev);
				double dVal = value/10.0;
				jsonObject.put("pulseTime", dVal);
			} catch (JSONException e) {
				log(1, "sendResponse(" + path + ") failed with "
						+ e.getMessage());
			}

		} 
		log(4, "sendResponse...Done parsing path");
		
		// When nothing is found, for example a room with no stored keys or an empty manifest, no
		// body is written and false is returned.
		if (jsonObject.length() == 0 && jsonArray.length() == 0) {
			log(4, "sendResponse(" + path + ") Not Found");
			return false;
		}
		BufferedOutputStream out = new BufferedOutputStream(response
				.getOutputStream());
		try {
			response.setContentType("application/json");
			// The object takes precedence; only the manifest route fills the array.
			if (jsonObject.length() > 0){
				out.write(jsonObject.toString().getBytes());
			} else if (jsonArray.length() > 0){
				out.write(jsonArray.toString().getBytes());
			}
		} catch (Exception e) {
			log(1, "sendResponse(" + path + ") failed with "
					+ e.getMessage());
			// A failure while writing still returns false, and the finally block closes the output
			// stream either way.
			return false;
		} finally {
			if (out != null)
				out.close();
		}
		return true;
	}


	/**
	 * Streams a class-path resource to the response. Returns false when it cannot be opened,
	 * including when getResource finds nothing and the call on its null result throws.
	 */
	private boolean sendResource(String path, HttpServletResponse response)
			throws IOException {

		BufferedInputStream bin;
		try {
			bin = new BufferedInputStream(this.getClass().getClassLoader().getResource(path).openStream());
		} catch (Exception e) {
			return false;
		}
		BufferedOutputStream out = new BufferedOutputStream(response
				.getOutputStream());
		int data;
		try {
			// The content type comes from the path suffix; any other suffix leaves it unset.
			if (path.endsWith("png"))
				response.setContentType("image/png");

			if (path.endsWith("jpeg"))
				response.setContentType("image/jpeg");

			if (path.endsWith("gif"))
				response.setContentType("image/gif");

			if (path.endsWith("js"))
				response.setContentType("text/javascript");

			if (path.endsWith("css"))
				response.setContentType("text/css");

			if (path.endsWith("html"))
				response.setContentType("text/html");

			// Copies one byte at a time, leaving batching to the two buffered streams.
			while ((data = bin.read()) != -1) {
				out.write(data);
			}
		} catch (Exception e) {
			return false;
		} finally {
			// Both streams are closed even when copying fails, before false is returned.
			if (bin != null) {
				bin.close();
			}
			if (out != null) {
				out.close();
			}
		}
		return true;
	}

	// END: HTTP REST API Methods

}
