/*
 * Stand-in for WebSphere's web group (a host program, not rebuilt): a web module deployed in
 * the web container, with its web application.
 */
package com.ibm.ws.webcontainer.srt;

import com.ibm.ws.webcontainer.webapp.WebApp;

public class WebGroup {
    private final WebApp webApp;

    public WebGroup(WebApp webApp) {
        this.webApp = webApp;
    }

    public WebApp getWebApp() {
        return webApp;
    }
}
