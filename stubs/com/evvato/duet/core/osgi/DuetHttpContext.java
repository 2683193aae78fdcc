// Stand-in for the controller's module SDK, which cannot be had: only what the module uses.
package com.evvato.duet.core.osgi;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a module tells the controller's web server about the servlet that it registers.
 */
public interface DuetHttpContext {
  String getMimeType(String name);

  boolean handleSecurity(HttpServletRequest request, HttpServletResponse response) throws IOException;

  URL getResource(String name);
}
