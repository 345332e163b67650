/*
 * Sends HTTP GET and POST requests with JSON headers, each on a new thread, and returns to the
 * caller at once. Results come back through shared fields: response_ready and response_str for
 * GET, restConnceted for reachability, and the static lastError, which tracks how far each POST
 * got. Each call resets response_ready, so only one request per instance can be tracked at a time.
 */
package pl.solrelia.commonTools.communication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestClient {
    /**
     * Static, so all instances share the progress text that Send_POST writes.
     */
    private static String lastError = "no prev Error";
    boolean restConnceted;
    /**
     * Set false when a request starts and true by the worker thread; volatile, so a polling thread
     * sees the change.
     */
    public volatile boolean response_ready = false;
    public volatile String response_str = "";

    public boolean isRestConnceted() {
        return restConnceted;
    }

    public void setRestConnceted(boolean restConnceted) {
        this.restConnceted = restConnceted;
    }

    public RestClient() {
    }

    /**
     * Once the connection is created, response_ready ends true whether or not the request
     * succeeded. Check restConnceted and responseCode, not response_ready alone: an unreachable
     * server clears restConnceted.
     */
    public void Send_GET(final String request_url) {
        // Reset before the thread starts, so a caller polling right after this call cannot see the
        // previous request's flag.
        response_ready = false;
        Thread thr = new Thread(() -> {

            try {
                URL url = new URL(request_url);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestProperty("User-Agent", "MQ Mobile");
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("Accept", "application/json");
                con.setRequestMethod("GET");
                // Only the connect wait is limited to 2000 ms; with no read timeout, a slow reply
                // can hold the thread.
                con.setConnectTimeout(2000);
                // Stays -1 when getResponseCode fails (restConnceted is then cleared), which sends
                // the code to the failure branch below.
                int responseCode = -1;

                try {
                    responseCode = con.getResponseCode();
                } catch (Exception e) {
                    restConnceted = false;
                    System.out.println("haha!!!!");
                }
                // The body is read whatever the status; for 4xx and 5xx replies, getInputStream
                // throws, the error is printed, and response_str keeps its old value.
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }
                    this.response_str = response.toString();
                    this.response_ready = true;
                    restConnceted = true;

                } catch (Exception e) {
                    System.out.println("rest error" + e.getMessage());
                }
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    restConnceted = true;
                    response_ready = true;
                } else {
                    // failed
                    response_ready = true;
                }
            } catch (Exception e) {
                // Reached when building the URL or setting up the connection throws; the thread
                // returns with response_ready still false.
                restConnceted = false;
                e.printStackTrace();
                System.out.println("exception " + e.getMessage());
                return;
            }


            // Both branches above set response_ready, so this loop normally exits at once.
            while (this.response_ready == false) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        thr.start();
    }

    /**
     * Unlike Send_GET, response_ready becomes true only after a 200 reply whose body reads without
     * error; on any other status or exception it stays false, and lastError holds the reason.
     */
    public void Send_POST(final String request_url, String jsonDataToSend) {
        response_ready = false;
        // lastError moves through these markers and ends as "success", "not success: " plus the
        // code, or the exception message.
        lastError = "send Post Called";
        Thread thr = new Thread(() -> {
            lastError = "asynk executed";
            try {
                URL url = new URL(request_url);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setRequestProperty("User-Agent", "MQ Mobile");
                httpCon.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpCon.setRequestProperty("Accept", "application/json");

                httpCon.setDoOutput(true);
                httpCon.setDoInput(true);
                httpCon.setRequestMethod("POST");
                httpCon.setConnectTimeout(2000);

                try (OutputStream os = httpCon.getOutputStream()) {
                    byte[] input = jsonDataToSend.getBytes("utf-8");
                    os.write(input, 0, input.length);
                } catch (Exception e) {
                    // write failures are ignored; the response code is still checked
                }
                // Throws if the server cannot be reached, which sends control to the outer handler
                // that clears restConnceted.
                int responseCode = httpCon.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    lastError = "success";
                    try (BufferedReader br = new BufferedReader(
                            new InputStreamReader(httpCon.getInputStream(), "utf-8"))) {
                        StringBuilder response = new StringBuilder();
                        String responseLine = null;
                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine.trim());
                        }

                        response_ready = true;
                        restConnceted = true;
                    } catch (Exception e) {
                        // read failures are ignored; the connection is still closed
                    }
                } else {
                    lastError = "not success: " + responseCode;
                }
                // Runs after both status branches but is skipped when an exception reaches the
                // outer handler.
                httpCon.disconnect();
            } catch (Exception e) {
                restConnceted = false;
                lastError = e.getMessage();
                e.printStackTrace();
                System.out.println("exception " + e.getMessage());
            }

        });
        thr.start();
    }
}
