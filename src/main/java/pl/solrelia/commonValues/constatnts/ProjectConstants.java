/*
 * Port numbers for web, UDP and TCP endpoints, held as static final int constants; no two values
 * here are the same.
 */
package pl.solrelia.commonValues.constatnts;

public class ProjectConstants {

    //WEB
    public final static int UNILINE_QUANTUM_WEB_SERVICES_PORT = 8092;
    /**
     * Static final primitive constants are inlined into the classes that use them at compile time,
     * so changing a value here requires recompiling those classes.
     */
    public final static int SPANEL_WEB_APP_SERVICES_PORT = 8095;
    public final static int UNILINE_DRIVER_WEB_APP_PORT = 8096;
    public final static int SYMULATOR_WEB_API_PORT = 8091;

    //UDP
    public final static int SIMULATOR_CONTROLLER_UDP_PORT = 38035;
    public final static int LANTERN_UDP_PORT = 33110;
    public static final int HLT_SLM_PORT = 33113;
    public static final int SZX_APPLICATION_UDP_PORT = 44002;
    public static final int SZX_DRIVER_UDP_PORT = 44003;
    public static final int LOCAL_AUTHENTICATION_SERVER_UDP_BROADCAST = 25327;
    public static final int UDP_MAIN_DRIVER_LISTEN_PORT = 22102;
    public static final int UDP_UQ_LISTEN_PORT = 22105;

    //TCP
    public static final int MULTILINE_SERVER_TCP_PORT = 21301;
    public static final int TCP_DRIVER_PORT = 22178;

}
