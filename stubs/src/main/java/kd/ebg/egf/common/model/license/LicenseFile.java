// Stand-in for the gateway framework's imported licence file bean.
package kd.ebg.egf.common.model.license;

public class LicenseFile {
}
