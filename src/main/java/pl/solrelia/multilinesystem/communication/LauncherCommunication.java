/*
 * Posts status and message JSON over HTTP to a launcher service on the line's GAS device and, in
 * demo mode, sends plate, device and info values to a demo screen. Every launcher call goes
 * through postJsonToLauncher, which finds the GAS device in the current line configuration and
 * POSTs to port 8091 at a path named by the mode. Demo calls use the same port with the demo IP
 * from the process data, or the IP passed in.
 */
package pl.solrelia.multilinesystem.communication;

import android.net.Uri;

import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class LauncherCommunication {



    static private String demoPort = "8091";
    public static void postInitHLT() {
        // Bodies are bare key-value fragments without enclosing braces, for example
        // "HLT":"started".
        postJsonToLauncher("init_hlt", "\"HLT\":\"started\"");
    }
    public static void postInitSLM() {
        postJsonToLauncher("init_slm", "\"SLM\":\"started\"");
    }

    public static void postCleanHLT() {
        postJsonToLauncher("clean_hlt", "\"HLT\":\"finished\"");
    }

    public static void postCleanSLM() {
        postJsonToLauncher("clean_slm", "\"SLM\":\"finished\"");
    }

    public static void postInfoHLT(String json) {
        System.out.println("post info "+json);
            postJsonToLauncher("hlt", json);
    }



    // wyświetlanie komunikatu w HLT
    public static void postMessageHLT(String json) {
        System.out.println("wysyłam: "+json);
            postJsonToLauncher("message_hlt", json);
    }



    // wyświetlanie komunikatu w GAS
    public static void postMessageGas(String json) {
            postJsonToLauncher("message_gas", json);
    }

    public static void postCleanGas() {
        postJsonToLauncher("clean_gas", "\"SLM\":\"finished\"");
    }

    public static void postInitGas() {
        postJsonToLauncher("init_gas", "\"SLM\":\"started\"");
    }

    public static void postInfoSLM(String json) {
            postJsonToLauncher("slm", json);
    }



    private static void postJsonToLauncher(String mode, String json) {
        // pobierz ip urządzenia GAS
        LineConfigurationManager lineConfigurationManager =  LineConfigurationManager.getInstance();
        Device d  = lineConfigurationManager.currentLineConfiguration.getDeviceByType("GAS");
        if(d !=null) {
            String ip = d.addressIP;
            String port = "8091";
            System.out.println("http://" + ip + ":" + port + "/" + mode+"    "+json);
            if(!ip.equals("")) {
                try {
                    System.out.println("send post "  + json);
                    ContextsHandle.getInstance().restClient.Send_POST("http://" + ip + ":" + port + "/" + mode, json);
                } catch (Exception ignored) {}
            }
        }
    }


    // demoversion
    // 1. czytaj tablice, podaj ip
    // 2. podaj do wyświetlenia na ekranie demo
    public static void postDemoPlate(String ip,String plate) {
        // The plate is percent-encoded into the query string and the body is empty. Unlike the
        // launcher posts, exceptions here are not caught.
        ContextsHandle.getInstance().restClient.Send_POST("http://" +  ip + ":" + demoPort + "/demoPlate?plate=" + Uri.encode(plate), "");
    }

    private static void postDemoParam(String par,String key,String value) {
        ProcessData processData = StateContainer.getInstance().getProcessData();
        if(processData.isDemoVersion) {
            String to_send = "http://" + processData.demoIp + ":" + demoPort + "/demo"+par+"?" + key + "=" + Uri.encode(value);
            ContextsHandle.getInstance().restClient.Send_POST(to_send, "");
        }
    }
    public static void postDemoInfo(String key,String value) {
        ProcessData processData = StateContainer.getInstance().getProcessData();
        if(processData.isDemoVersion) {
            // Key and value are both encoded, and nothing is sent unless the process data marks a
            // demo version.
            String to_send = "http://" + processData.demoIp + ":" + demoPort + "/demoInfo?key=" + Uri.encode(key) + "&value=" + Uri.encode(value);
            ContextsHandle.getInstance().restClient.Send_POST(to_send, "");
        }
    }
    public static void postDemoDevice(String value) {
        postDemoParam("Device","device",value);
    }
}
