package pl.solrelia.multilinesystem;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.solrelia.multilinesystem";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 310100;
  public static final String VERSION_NAME = "3.1";
  public static final long TIMESTAMP = 1773182740978L;
}
