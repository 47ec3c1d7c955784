/*
 * Stand-in for WebSphere's AdminServiceFactory (a host program, not rebuilt): hands out the
 * AdminService the server process set up at its start.
 */
package com.ibm.websphere.management;

public class AdminServiceFactory {
    private static AdminService adminService;

    public static AdminService getAdminService() {
        return adminService;
    }

    /** Called by the server at its start. */
    public static void setAdminService(AdminService service) {
        adminService = service;
    }
}
