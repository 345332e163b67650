/*
 * Buffers log lines in a concurrent queue and drains them on one background thread that the
 * constructor starts. Each line is posted as a JSON body to an HTTP endpoint built from the given
 * ip. addToQueue is the producer side and may be called from any thread, while startWritings is
 * the only consumer. Before sendLog, each line gets a per-batch sequence prefix and a running one.
 * sendLog hands the request to a lazily created Volley queue and returns without waiting.
 * stopThread clears workOn and interrupts the worker.
 */
package pl.solrelia.multilinesystem.restLogger;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.solrelia.multilinesystem.mobileUI.MobileUtils;

public class RestService {

    private String ip = "";
    private final ConcurrentLinkedQueue<String> logQueue=new ConcurrentLinkedQueue<>();
    private Thread thread;

    public RestService(String ip, Context context) {
        this.ip = ip;
        this.context = context;
        startWritingThread();
    }

    private AtomicBoolean workOn = new AtomicBoolean(true);

    public void addToQueue(String log) {
        if (MobileUtils.getInstance().isRestLoggerOn() ){
            // Lines are dropped silently when the logger is switched off in MobileUtils, or when
            // 1000 lines are already waiting. The cap bounds memory if the worker falls behind.
            if(logQueue.size()<1000)
                logQueue.add(log);
        }
    }
    /**
     * Clearing workOn before the interrupt matters: the interrupt only cuts short the current 50
     * ms sleep, after which both loops see workOn false and the thread returns.
     */
    public void stopThread(){
        workOn.set(false);
        thread.interrupt();
    }

    private void startWritings() {
        int bigCounter = 1;
        while (this.workOn.get() ) {
                if (!logQueue.isEmpty()) {
                    // n restarts at 1 for each drain, while m counts across the thread's life. For
                    // example, a batch of 3 then a batch of 2 gives n=1;m=1, n=2;m=2, n=3;m=3,
                    // then n=1;m=4, n=2;m=5.
                    int counter = 1;
                    try {
                        while (!logQueue.isEmpty() ) {
                            String baseLog = logQueue.poll();
                            String basePrefix = "n=" + counter + ";m=" + bigCounter + ";";
                            sendLog(basePrefix + baseLog);
                            counter++;
                            bigCounter++;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Polls every 50 ms because ConcurrentLinkedQueue has no blocking wait.
                while (logQueue.isEmpty() && this.workOn.get()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
        }


    }

    public void startWritingThread() {
        this.thread = new Thread(this::startWritings);
        this.thread.start();
    }

    final static String PORT = "8099";
    final static String SERVICE_NAME = "multi_log";
    private Context context;
    private RequestQueue requestQueue;

    /**
     * synchronized so that concurrent first calls create only one Volley queue. The queue is built
     * from the context passed on the first call.
     */
    private synchronized RequestQueue getRequestQueue(Context ctx) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx);
        }
        return requestQueue;
    }

    private String buildJson(String message) {
        // JSONObject.quote escapes quotes, backslashes and control characters, so a message a"b
        // becomes {"value":"a\"b"}.
        String json = "{\"value\":" + JSONObject.quote(message) + "}";
        return json;
    }

    public void sendLog(String message) {
        String json = buildJson(message);
        String url = "http://" + ip + ":" + PORT + "/" + SERVICE_NAME;
        sendPost(url, json, context);
    }

    private void sendPost(String url, String json, Context ctx) {
        System.out.println("sendPost url: " + url);
        System.out.println("sendPost url: " + url);
        System.out.println("sendPost json: " + json);
        System.out.println("sendPost json: " + json);
        try {

            // All calls share one Volley RequestQueue, created on first use.
            RequestQueue mRequestQueue = getRequestQueue(ctx);

            // Volley delivers both listeners on the main thread, which is why the Toast below can
            // be shown from here.
            StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //show response
                    Log.i("LOG_RESPONSE", response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //show error
                    Log.e("LOG_RESPONSE", error.toString());
                    // A Toast appears only when the failed line was an ERROR log and the failure
                    // was not a timeout. All other failures go only to logcat.
                    if (json.contains("ERROR")) {
                        if (!error.toString().contains("Timeout")) {
                            Toast.makeText(ctx, error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    byte[] body = null;
                    try {
                        body = json == null ? null : json.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                        return null;
                    }
                    return body;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String responseString = "";
                    if (response != null) {
                        responseString = String.valueOf(response.statusCode);
                    }
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }

            };

            // add returns at once and the POST runs on Volley's own threads, so a slow server does
            // not hold up the drain loop.
            mRequestQueue.add(mStringRequest);
        } catch (Exception e) {
        }

    }

}
