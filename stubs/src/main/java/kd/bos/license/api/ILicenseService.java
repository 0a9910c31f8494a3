// Stand-in for the host platform's licence service. The stand-in (see ServiceFactory) holds no
// licence.
package kd.bos.license.api;

public interface ILicenseService {

    /** The licensing mode of the tenant; 0 when it has no licence. */
    int getModeType();
}
