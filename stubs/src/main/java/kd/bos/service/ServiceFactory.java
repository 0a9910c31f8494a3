// Stand-in for the host platform's service factory: the service implementing an interface. The
// licence service here grants nothing: the tenant has no licence, so no licensing mode.
package kd.bos.service;

import kd.bos.license.api.ILicenseService;

public final class ServiceFactory {

    private ServiceFactory() {
    }

    /** The service of the interface, or null when the platform stand-in offers none. */
    public static Object getService(Class<?> serviceInterface) {
        if (serviceInterface == ILicenseService.class) {
            return (ILicenseService) () -> 0;
        }
        return null;
    }
}
