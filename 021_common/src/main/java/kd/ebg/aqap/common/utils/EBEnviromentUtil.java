/*
 * Reports whether the JVM system property ebg.server.env is exactly "prod"; an unset property or
 * any other value gives false.
 */
package kd.ebg.aqap.common.utils;

public class EBEnviromentUtil {
  public static final String EB_ENV_KEY = "ebg.server.env";
  public static final String EB_ENV_PROD = "prod";

  public EBEnviromentUtil() {
  }

  public static boolean isProduct() {
    return EB_ENV_PROD.equals(System.getProperty(EB_ENV_KEY));
  }
}
