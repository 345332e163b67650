/*
 * Connects the mobile app to the station's REST server through OkHttp, with one asynchronous
 * request per server operation. Each method builds a URL from ServerConnectionData's baseUrl and,
 * after login, the stored mjsPin, then enqueues the call. The callbacks write what comes back into
 * shared singletons (StateContainer, ServerConnectionData, MobileUtils, ServerConnectionHandler,
 * LineConfigurationManager, ChecklistManager), and UI work is posted to the main looper. login has
 * to succeed first, because it is what sets the mjsPin that later URLs carry. setVehicleTaken is
 * the one path that blocks its caller, polling the shared isResponseReady flag, and measurement
 * results all go through SendResult, which records each test's outcome.
 */
package pl.solrelia.multilinesystem.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.underscore.U;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import pl.solrelia.commonTools.MathTools;
import pl.solrelia.commonTools.communication.UrlBase64Tools;
import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.commonValues.domainObjects.Inspection;
import pl.solrelia.commonValues.domainObjects.Inspector;
import pl.solrelia.commonValues.domainObjects.Vehicle;
import pl.solrelia.mcv.configurationData.ChecklistPozycja;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.configurationData.StationConfiguration;
import pl.solrelia.mcv.inspection.RhAssessment;
import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.mcv.inspectionData.ChecklistPozycjaData;
import pl.solrelia.mcv.inspectionData.CompletOfTestOpa;
import pl.solrelia.mcv.inspectionData.Gasbox;
import pl.solrelia.mcv.results.CheckListObject;
import pl.solrelia.mcv.results.CheckListPhoto;
import pl.solrelia.mcv.results.ResultChecklist;
import pl.solrelia.mcv.results.ResultGas;
import pl.solrelia.mcv.results.ResultHlt;
import pl.solrelia.mcv.results.ResultOpa;
import pl.solrelia.mcv.results.ResultRh;
import pl.solrelia.mcv.results.ResultSlm;
import pl.solrelia.mcv.results.ResultSt;
import pl.solrelia.mcv.results.ResultTuz;
import pl.solrelia.mcv.results.ResultUnx;
import pl.solrelia.mcv.security.LoginData;
import pl.solrelia.multilinesystem.Pomocnicze;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.ChecklistManager;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class RestConnection implements ServerConnection {
    /**
     * Handshake flag between setVehicleTaken and the OkHttp callback threads. It is volatile so
     * the polling loop in awaitResponse sees a write made on another thread. Callers must reset it
     * to false before enqueuing the call they want to wait for.
     */
    private volatile boolean isResponseReady = false;
    /**
     * Numbers the vehicle lookups. Only the callback whose number is still the latest may store a
     * vehicle or release a waiting caller.
     */
    private final AtomicInteger vehicleLookupSeq = new AtomicInteger();
    /**
     * Drives the once-a-second PIN polling that starts after the server reports an unregistered
     * phone. login cancels it before a new attempt, and getPin cancels it once a PIN arrives.
     */
    CountDownTimer timer;
    /**
     * Shared parser and serializer for request bodies and responses. Dates are read and written
     * with the pattern set in the constructor.
     */
    private final Gson gson;
    UrlBase64Tools urlBase64Tools;
    /**
     * Holds the PIN dialog builder while that dialog is meant to be showing. getPin uses null here
     * to mean no dialog is up yet.
     */
    AlertDialog.Builder dlgAlert;


    /**
     * Prepares the Base64 helper and the Gson instance used by every request. Neither is replaced
     * later.
     */
    public RestConnection() {
        urlBase64Tools = new UrlBase64Tools();
        //GSON setup
        final GsonBuilder builder = new GsonBuilder();
        // Dates travel as local date and time separated by a literal T, with no zone or
        // milliseconds. Both sides must use this format or date fields will not parse.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gson = builder.create();
    }

    /**
     * Logs in in three asynchronous steps: the login request returns a PIN or a negative status
     * code, then changeLine runs, then the inspector record is fetched. A status code can instead
     * trigger the login dialog, a toast, or the polling for a registration PIN. The method returns
     * at once, and nothing happens when the server is not marked connected.
     */
    @Override
    public void login(final String login, String password, final String phone_id, String device_name) {
        // Stops polling left over from an earlier attempt, so two timers never run getPin side by
        // side.
        if (timer != null)
            timer.cancel();
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            String mixed = login + ":" + password;
            byte[] bytes_psw = new byte[0];
            try {
                bytes_psw = password.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The password goes through urlSafeEncode before it is placed in a URL path segment.
            // The login goes in as it is.
            String base64EncodedPsw = urlBase64Tools.urlSafeEncode(password);

            byte[] bytes_id = new byte[0];
            try {
                bytes_id = phone_id.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String base64EncodedPhoneId = urlBase64Tools.urlSafeEncode(phone_id);
            LoginData loginData = new LoginData(login, base64EncodedPsw, phone_id, device_name);
            // Path layout: baseUrl/inspector/mobile-b64login/login/encodedPassword/encodedPhoneId.
            // The encoded password is trimmed of surrounding whitespace before it is inserted.
            String url = String.format("%s/inspector/mobile-b64login/%s/%s/%s", ServerConnectionData.getInstance().baseUrl, login, base64EncodedPsw.trim(), base64EncodedPhoneId);
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body is read as an integer, and any text that does not parse becomes -1,
                    // which is treated as a wrong login. For example, an empty body gives -1 and
                    // "4821" gives 4821.
                    int pin = MathTools.tryParseInt(response.body().string(), -1);
                    // Only negative status codes are printed; a real PIN is masked as three
                    // asterisks.
                    System.out.println("pin " + (pin < 0 ? String.valueOf(pin) : "***"));

                    // -1 marks the user as logged out and reopens the login dialog with a toast.
                    // Both UI steps run through the main-looper Handler because this callback runs
                    // on an OkHttp thread.
                    if (pin == -1) {
                        StateContainer.getInstance().getProcessData().loged_user.isLogin = false;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ServerConnectionHandler.getInstance().getLoginDialogShower().run();
                                ServerConnectionHandler.getInstance().toaster.accept("Incorrect login or password", 0);
                            }
                        });
                    } else if (pin == -2) {
                        //Wyświetl komunikat mówiący o konieczności zarejestrowania telefonu
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            // -2 means the phone is not registered. After the toast, the timer
                            // polls for the registration PIN.
                            @Override
                            public void run() {
                                String s = String.format(ContextsHandle.getInstance().getRAsString(R.string.phone_not_registered));
                                ServerConnectionHandler.getInstance().toaster.accept(s, 1);
                                //Co sekundę przez minutę odpytuj serwer o PIN
                                timer = new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        getPin(phone_id);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                };
                                timer.start();

                            }
                        });
                    } else if (pin == -5) {
                        // -5 means the account is not an inspector. The message is read here and
                        // shown through a main-thread toast.
                        String msg = String.format(ContextsHandle.getInstance().getRAsString(R.string.not_inspector));
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ServerConnectionHandler.getInstance().toaster.accept(msg, 1);
                            }
                        });
                    } else {
                        //ZALOGOWANO SIE
                        StateContainer.getInstance().getProcessData().loged_user.isLogin = true;
                        // Any status other than -1, -2 or -5 counts as success, and the number
                        // becomes mjsPin. It must be stored before changeLine and the inspector
                        // request below, because both put mjsPin into their URL.
                        StateContainer.getInstance().getProcessData().loged_user.login = login;
                        ServerConnectionData.getInstance().mjsPin = pin;


                        // Tells the server which line is selected right after login. It does
                        // nothing when no line configuration is loaded yet.
                        changeLine();

                        // Looks up the logged-in inspector with the new PIN to fill in the id and
                        // the display names.
                        String url = ServerConnectionData.getInstance().baseUrl + "/inspector/get-by-login/" + login + "/" + ServerConnectionData.getInstance().mjsPin;
                        OkHttpClient client = new OkHttpClient().newBuilder().build();
                        Request request = new Request.Builder()
                                .url(url)
                                .build();

                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String inspector_json = response.body().string();
                                // The inspector JSON is decoded with the shared Gson. Its id is
                                // stored in ServerConnectionData, where logoutUser later uses it.
                                Inspector to = gson.fromJson(inspector_json, Inspector.class);

                                ServerConnectionData.getInstance().inspectorId = to.getId();
                                StateContainer.getInstance().getProcessData().loged_user.firstName = to.getFirstName();
                                StateContainer.getInstance().getProcessData().loged_user.lastName = to.getLastName();


                            }

                            @Override
                            public void onFailure(Call call, IOException e) {

                                System.out.println(e.getMessage());

                            }
                        });


                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Network errors during login are only printed, so the UI gets no message in
                    // that case.
                    System.out.println(e.getMessage());

                }
            });
        }


    }

    /**
     * Called on each timer tick. It asks the server for the registration PIN of this phone and
     * shows it in a dialog once one exists.
     */
    private void getPin(final String phone) {
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            // The phone id goes raw into this path, unlike the encoded form used by login.
            String url = ServerConnectionData.getInstance().baseUrl + "/inspector/authorisation-pin/" + phone;
            System.out.println(url);
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String res = response.body().string();
                    // "-1" means no PIN is ready yet. Returning leaves the timer running, so the
                    // next tick asks again.
                    if (res.equals("-1"))
                        return;
                    else {
                        // Any other answer is taken as the PIN, so polling stops before the dialog
                        // is shown.
                        timer.cancel();



                        // Only builds a dialog while none is recorded. An answer that finds
                        // dlgAlert already set clears it instead of opening a second dialog.
                        if (dlgAlert == null) {

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog needs an activity context, so it is built from
                                    // ContextsHandle's appCompatActivity on the main thread.
                                    dlgAlert = new AlertDialog.Builder(ContextsHandle.getInstance().appCompatActivity);
                                    dlgAlert.setMessage("PIN for registration: " + res);
                                    dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming the PIN leads back to the login form and
                                            // clears dlgAlert, so a later registration can show a
                                            // new dialog.
                                            ContextsHandle.getInstance().activity.showLoginDialog();
                                            dlgAlert = null;
                                        }
                                    });
                                    dlgAlert.setCancelable(true);
                                    dlgAlert.create().show();
                                }
                            });
                        } else
                            dlgAlert = null;

                    }


                }

                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println(e.getMessage());
                }
            });
        }
    }

    /**
     * Uploads a checklist photo as Base64 inside a CheckListPhoto JSON body. When the server
     * answers with a non-negative number, MobileUtils records that a photo was taken for this
     * checklist id.
     */
    @Override
    public void sendImage(String jpg_base64, int checklist_id, String inspection_type) {
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            CheckListPhoto fjp = new CheckListPhoto(checklist_id, jpg_base64, inspection_type);
            final String json_photo = gson.toJson(fjp);

            String url = ServerConnectionData.getInstance().baseUrl + "/inspection/set-photo-szx/" + ServerConnectionData.getInstance().mjsPin;
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, json_photo);
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", body)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String newId = response.body().string();
                    System.out.println("SEND IMAGE RESPONSE:" + newId);
                    // A body that does not parse counts as -1 and changes nothing. For example,
                    // "17" passes the check, while "error" becomes -1 and fails it.
                    int to = MathTools.tryParseInt(newId, -1);
                    if (to > -1) {
                        MobileUtils.getInstance().setPhotoTaken(true);
                        MobileUtils.getInstance().setChecklistId(checklist_id);
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println(e.getMessage());
                }
            });
        }
    }

    /**
     * Blocking two-step exchange: it first waits for the vehicle behind the given id, then posts
     * its vehicle id to take-vehicle and waits for the answer. It must not run on a thread that
     * OkHttp needs for delivering these callbacks, because it sleeps until they arrive.
     */
    @Override
    public void setVehicleTaken(int vehicleId, String line) {
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            // Cleared before the lookup starts, so the wait below ends only when this lookup's
            // callback sets the flag.
            isResponseReady = false;
            String url = ServerConnectionData.getInstance().baseUrl + "/inspection/take-vehicle/" + ServerConnectionData.getInstance().mjsPin;
            // Clearing the stored vehicle lets the null check below tell a failed lookup apart
            // from a vehicle kept from an earlier call.
            StateContainer.getInstance().vehicle = null;
            // The return value is ignored, because the fetched vehicle arrives through
            // StateContainer.vehicle.
            getVehicleByInspectionId(vehicleId);
            Log.i("test", "zapytanie o pojazd");
            // Ends when the lookup callback stores a vehicle or reports a failure. Both paths set
            // isResponseReady.
            awaitResponse();
            //Pojazd nie został pobrany (błąd połączenia lub pusta odpowiedź)
            if (StateContainer.getInstance().vehicle == null) {
                return;
            }
            // Hand-built JSON body holding only the vehicle id, for example {"id":42} when the
            // stored vehicle has id 42.
            String take_vehicle_json = "{\"id\":" + StateContainer.getInstance().vehicle.getId() + "}";
            Log.i("test", "pojazd id: " + StateContainer.getInstance().vehicle.getId());
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, take_vehicle_json);
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", body)
                    .build();
            // As for the vehicle above, the answer is awaited: the caller reads the taken flag
            // right after this.
            isResponseReady = false;
            // The flag is reset just before this enqueue. Without the reset, the second wait would
            // return at once on the true left by the vehicle lookup.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String newId = response.body().string();
                    System.out.println("setVehicleTaken RESPONSE:" + newId);


                    // A body of exactly "true" stores false in MobileUtils' vehicle-taken flag.
                    // Any other body, including an empty one, stores true.
                    if (newId.equals("true")) {
                        MobileUtils.getInstance().setVehicleTaken(false);
                    } else {
                        MobileUtils.getInstance().setVehicleTaken(true);
                    }
                    Log.i("test", "responce1 - ok");
                    isResponseReady = true;
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println(e.getMessage());
                    Log.i("test", "responce1 - not ok");
                    // A failed request still releases the waiting caller, and the taken flag is
                    // left as it was.
                    isResponseReady = true;
                }
            });
            awaitResponse();
        }
    }

    /** Waits until a callback sets isResponseReady. */
    private void awaitResponse() {
        // Polls every 10 ms with no time limit. It returns only after a callback sets the flag. An
        // interrupt during the sleep is rethrown as a RuntimeException, which ends the wait with
        // an exception instead of a return.
        while (!isResponseReady) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts an asynchronous lookup of the vehicle for an inspection and writes the decoded
     * vehicle to StateContainer.vehicle. The returned object is a new empty Vehicle whether or not
     * a request was sent, so callers read StateContainer instead.
     */
    private Vehicle getVehicleByInspectionId(int inspectionId) {
        // restCount grows on every call, including calls made while the server is not connected.
        // It is printed with the dollar prefix below.
        ServerConnectionData.getInstance().restCount++;
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            System.out.println("$:"+ServerConnectionData.getInstance().restCount);
            // Taking a new number here makes the callbacks of any older lookups still in flight
            // stale.
            final int seq = vehicleLookupSeq.incrementAndGet();
            String url = ServerConnectionData.getInstance().baseUrl + "/vehicle/get-vehicle-by-inspection/" + inspectionId + "/" + ServerConnectionData.getInstance().mjsPin;
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String te = response.body().string();
                    // Drops the answer when a newer lookup has started since. For example, if
                    // lookups 1 and 2 are in flight and answer 1 arrives after 2 was issued, 1 !=
                    // 2 and the older vehicle is discarded.
                    if (seq != vehicleLookupSeq.get())
                        return;
                    // Gson returns null for an empty body, so StateContainer.vehicle can become
                    // null here. setVehicleTaken checks for exactly that.
                    Vehicle to = gson.fromJson(te, Vehicle.class);
                    StateContainer.getInstance().vehicle = to;
                    Log.i("test", "inspection id: " + StateContainer.getInstance().vehicle);
                    isResponseReady = true;
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println(e.getMessage());
                    // Only the latest lookup's failure releases a waiting caller; failures of
                    // older lookups are ignored.
                    if (seq == vehicleLookupSeq.get())
                        isResponseReady = true;
                }
            });
        }
        return new Vehicle();
    }

    /**
     * Starts the vehicle lookup and the inspection request for the chosen inspection id. Neither
     * answer is awaited.
     */
    @Override
    public void getVehicleByIdBadania(int id_wybranego_badania) {

        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            getVehicleByInspectionId(id_wybranego_badania);
            String url = ServerConnectionData.getInstance().baseUrl + "/inspection/get-by-id/" + id_wybranego_badania + "/" + ServerConnectionData.getInstance().mjsPin;
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String te = response.body().string();
                    System.out.println("@------------------------- " + te);
                    Inspection to = gson.fromJson(te, Inspection.class);


                }

                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println(e.getMessage());

                }
            });
            // The current vehicle is flagged as having new data as soon as both requests are
            // queued, before either answer has arrived.
            StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd.newData = true;
        }
    }

    /**
     * Fetches the queue of pending inspections. This runs without checking the connection flag,
     * and the callback replaces lista_pojazdow or, on HTTP 401, empties it and asks for a new
     * login.
     */
    @Override
    public void getAllPending() {
        String url = ServerConnectionData.getInstance().baseUrl + "/inspection/get-queue/" + ServerConnectionData.getInstance().mjsPin;
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String te = response.body().string();
                System.out.println("@PENDING------------------------- " + te);
                // The body is parsed before the status code is checked. A 401 body that is not
                // valid JSON would throw here before the 401 branch is reached.
                JsonElement jsonTree = gson.fromJson(te, JsonElement.class);

                // 401 means the server rejected mjsPin. The vehicle list is emptied and the
                // handler is marked as having an incorrect PIN.
                if(response.code() == 401){
                    StateContainer.getInstance().getProcessData().lista_pojazdow = new ArrayList<VehicleInfo>();
                    ServerConnectionHandler.getInstance().setIncorrectPin(true);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The login dialog is reopened only while the active connection type
                            // is "REST".
                            if(ServerConnectionHandler.getInstance().connType.equals("REST")) {
                                ServerConnectionHandler.getInstance().getLoginDialogShower().run();
                            }
                        }
                    });


                }
                else if (response.code() == 200){
                    // Only a 200 answer whose body is a JSON array updates the list. A 200 answer
                    // with any other body, and every status other than 200 and 401, leaves the
                    // previous list in place.
                    if (jsonTree != null && jsonTree.isJsonArray()) {
                        JsonArray jsonInspectionArray = jsonTree.getAsJsonArray();

                        //Convert JSON Array to Java ArrayList using GSON
                        Type inspectionListType = new TypeToken<ArrayList<VehicleInfo>>() {
                        }.getType();

                        // The TypeToken keeps the element type at runtime, so each entry is
                        // decoded as a VehicleInfo and not as a generic map.
                        ArrayList<VehicleInfo> inspectionList = gson.fromJson(jsonInspectionArray, inspectionListType);

                        StateContainer.getInstance().getProcessData().lista_pojazdow = inspectionList;


                    }
                }





            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println(e.getMessage());

            }
        });
    }


    /**
     * Downloads the station configuration and installs it in LineConfigurationManager. It restores
     * the line chosen earlier, saves the raw configuration as mls_settings.xml and refreshes the
     * on-screen info. When the configuration holds no lines, it only raises a warning and clears
     * the saved line choice.
     */
    @Override
    public void getLinieConfigFile(final boolean pokaz_komunikat) {
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            String url = ServerConnectionData.getInstance().baseUrl + "/conf/get-station-configuration";
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String te = response.body().string();
                    System.out.println("@------------------------- " + te);
                    StationConfiguration sc = gson.fromJson(te, StationConfiguration.class);
                    // An empty line list is reported through the shared warning list. The saved
                    // line name is reset to "-", the value that means no line is selected.
                    if (sc.lines.isEmpty()) {
                        Pomocnicze.getInstance().lista_komunikatow_warning.add(ServerConnectionHandler.getInstance().lineConfigEmpty);
                        ServerConnectionHandler.getInstance().isLineConfigEmpty = true;
                        // commit() writes the preference synchronously on this background thread,
                        // so the reset is stored before the callback goes on.
                        ContextsHandle.getInstance().pref.edit().putString("Current_selected_line", "-").commit();
                    } else {
                        ServerConnectionHandler.getInstance().isLineConfigEmpty = false;
                        // The new configuration is installed before the line is looked up by name,
                        // so GetLineByName searches the freshly downloaded lines.
                        LineConfigurationManager.getInstance().setStationConfiguration(sc);
                        String nazwa_aktualnej_linii_z_pamieci = ContextsHandle.getInstance().pref.getString("Current_selected_line", "-");
                        // "-" is the default and the reset value, so a line lookup is done only
                        // when a real line name was saved before.
                        if (!nazwa_aktualnej_linii_z_pamieci.equals("-"))
                            LineConfigurationManager.getInstance().currentLineConfiguration = LineConfigurationManager.getInstance().GetLineByName(nazwa_aktualnej_linii_z_pamieci);
                        // The success message is added only when the caller asks for it with
                        // pokaz_komunikat.
                        if (pokaz_komunikat)
                            Pomocnicze.getInstance().lista_komunikatow_warning.add(ServerConnectionHandler.getInstance().konfiguracja_pobrana_poprawnie);
                        //Zapis pliku xml z configuracją.
                        try {
                            // The raw response text passes through U.jsonToXml, and the resulting
                            // string is written as UTF-8 bytes to mls_settings.xml in the app's
                            // files directory.
                            String xml = U.jsonToXml(te);
                            FileOutputStream fos = new FileOutputStream(ContextsHandle.getInstance().Files_dir.getPath() + "/mls_settings.xml");
                            try {
                                fos.write(xml.getBytes("UTF-8"));
                            } finally {
                                // The finally block closes the stream even when the write fails.
                                // The outer catch then logs the error without stopping the
                                // callback.
                                fos.close();
                            }
                        } catch (Exception e) {
                            Log.e("Zapis pliku", "mls_settings.xml");
                            e.printStackTrace();
                        }
                    }
                    //Update present_info;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs in both branches, on the main thread, so the displayed
                            // information reflects the configuration that was just processed.
                            ContextsHandle.getInstance().activity.updatePresentsInfo();
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println(e.getMessage());

                }
            });
        }
    }

    /**
     * Downloads the checklists of all lines as a map from line id to item list and loads the whole
     * map into ChecklistManager. It also selects the list for the current line, when one is set.
     */
    @Override
    public void getChecklist(boolean pokaz_komunikat) {
        System.out.println("getchecklist:" + ServerConnectionHandler.getInstance().isServerConnected());
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            String url = ServerConnectionData.getInstance().baseUrl + "/conf/get-checklist";
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String te = response.body().string();
                    System.out.println("@------------------------- " + te);
                    // Convert JSON to Map
                    Type mapType = new TypeToken<Map<String, ArrayList<ChecklistPozycjaData>>>() {
                    }.getType();
                    // te to data z endpoint
                    Map<String, ArrayList<ChecklistPozycjaData>> map = gson.fromJson(te, mapType);
                    //Configure ChecklistManager

                    ChecklistManager.getInstance().loadChecklistLines(map);

                    // Without a current line, only the full map is loaded and lista_kontrolna is
                    // left unchanged.
                    if (LineConfigurationManager.getInstance().currentLineConfiguration != null) {
                        String part_name = LineConfigurationManager.getInstance().currentLineConfiguration.idLine;
                        // A current line whose idLine is missing from the map produces the
                        // problemZNazwaLinii warning instead of a checklist.
                        if (map.get(part_name) != null) {
                            ChecklistManager.getInstance().lista_kontrolna = ChecklistManager.getInstance().checklistPozycjaDataToChecklistPozycja(map.get(part_name));

                        } else {
                            Pomocnicze.getInstance().lista_komunikatow_warning.add(ServerConnectionHandler.getInstance().problemZNazwaLinii);
                        }
                    }
                    // The success message depends only on pokaz_komunikat. It is added even when
                    // the line-name warning was raised above.
                    if (pokaz_komunikat)
                        Pomocnicze.getInstance().lista_komunikatow_warning.add(ServerConnectionHandler.getInstance().konfiguracja_pobrana_poprawnie);

                }

                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println(e.getMessage());
                }
            });
        }
    }

    /**
     * Posts an empty JSON body to update-counter, with the distance and mjsPin in the path. There
     * is no connection check, and the answer is only printed.
     */
    @Override
    public void updateOdometerInInspection(int inspectionId, int distance) {
        String url = ServerConnectionData.getInstance().baseUrl + "/inspection/update-counter/" + distance + "/" + ServerConnectionData.getInstance().mjsPin;
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, "");
        Request request = new Request.Builder()
                .url(url)
                .method("POST", body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String newId = response.body().string();
                System.out.println("updateOdometerInInspection RESPONSE:" + newId);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println(e.getMessage());
            }
        });
    }

    /**
     * Posts an empty body to set-line for the inspection, with the END: segment in place of a
     * line. There is no retry, and the answer is only printed.
     */
    @Override
    public void endInspection(int inspectionId) {
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            Line line = LineConfigurationManager.getInstance().currentLineConfiguration;
            String line_name = line != null ? line.idLine : null;
            String url = ServerConnectionData.getInstance().baseUrl + "/inspection/set-line/" + inspectionId + "/END:/" + ServerConnectionData.getInstance().mjsPin;
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, "");
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", body)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String newId = response.body().string();
                    System.out.println("endInspection RESPONSE:" + newId);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println(e.getMessage());
                }


            });
        }

    }

    /**
     * Converts each checklist entry's icon into a numeric grade and sends the whole list as an
     * M_CHECKLIST result.
     */
    @Override
    public void sendResultChecklist(int idInspection, ArrayList<ChecklistPozycja> lista_checklist) {
        java.util.ArrayList<CheckListObject> device_result_list = new java.util.ArrayList<>();
        for (ChecklistPozycja pozycja : lista_checklist) {

            // icon_good gives 1, icon_bad gives 2, and any other icon keeps 0. For example,
            // entries with good, bad and unset icons become grades 1, 2 and 0.
            int ocena = 0;
            if (pozycja.ikona == R.drawable.icon_good)
                ocena = 1;
            if (pozycja.ikona == R.drawable.icon_bad)
                ocena = 2;
            device_result_list.add(new CheckListObject(pozycja.id, pozycja.opis, ocena));
        }
        ResultChecklist rs = new ResultChecklist(idInspection, device_result_list);
        String result_data = gson.toJson(rs);
        // SendResult files the M_CHECKLIST outcome under the szx assessment.
        SendResult("M_CHECKLIST", result_data);
    }

    @Override
    public void sendResultTuz(int idTUZ, int nrOsi, double BLsila, double BLnier, double BLrozn, double BPsila, double BPnier, double BProzn, double skutecznosc) {

        // The brake values for one axle are serialized in a ResultTuz and sent as an M_TUZ result.
        String json_tuz = gson.toJson(new ResultTuz(idTUZ, nrOsi, BLsila, BLnier, BLrozn, BPsila, BPnier, BProzn, skutecznosc));
        SendResult("M_TUZ", json_tuz);
    }

    @Override
    public void sendResultUnx(int idUNX, int nrOsi, double wartosc) {
        // One axle value is sent as an M_UNX result. Its outcome lands in the unx assessment.
        String result_data = gson.toJson(new ResultUnx(idUNX, nrOsi, wartosc));
        SendResult("M_UNX", result_data);
    }

    @Override
    public void sendResultST20(int idST, boolean wynik, double predkosc, double droga) {
        // The speed test's pass flag, speed and distance go out as M_SpeedTest, which updates the
        // st20 assessment.
        String data = gson.toJson(new ResultSt(idST, wynik, predkosc, droga));
        SendResult("M_SpeedTest", data);
    }

    @Override
    public void sendResultSlm(int idHlt, double lx, String zrodlo) {
        // The source name also forms the result type. For example, source KLAKSON is sent as
        // M_KLAKSON, and only KLAKSON and SILNIK update the slm assessment in SendResult.
        String sl = gson.toJson(new ResultSlm(idHlt, lx, zrodlo));
        String send_data = sl;
        SendResult("M_" + zrodlo, send_data);
    }

    @Override
    public void sendResultRhRob(int inspectionId, int nrOsi, double BLsila, double BLnier, double BLrozn, double BPsila, double BPnier, boolean BLRozRob, boolean BPRozRob, double BLRob, double BLDocRob, double BPRob, double BPDocRob, double BLRoz, double BPRoz) {

        System.out.println("send Rhrob");
        // Same ResultRh payload as the pos and awa variants. Only the type M_RHrob differs, and it
        // routes the outcome into the rhRob list for the current axle.
        String result_data = gson.toJson(new ResultRh(inspectionId, nrOsi, BLsila, BLnier, BLrozn, BPsila, BPnier, BLRozRob, BPRozRob, BLRob, BLDocRob, BPRob, BPDocRob, BLRoz, BPRoz));
        boolean tr = SendResult("M_RHrob", result_data);
        System.out.println(String.valueOf(tr));
    }

    @Override
    public void sendResultRhPos(int inspectionId, int nrOsi, double BLsila, double BLnier, double BLrozn, double BPsila, double BPnier, boolean BLRozRob, boolean BPRozRob, double BLRob, double BLDocRob, double BPRob, double BPDocRob, double BLRoz, double BPRoz) {
        System.out.println("send Rhpos");
        // Sent as M_RHpos, whose outcome is merged into the rhPos list by axle number.
        String result_data = gson.toJson(new ResultRh(inspectionId, nrOsi, BLsila, BLnier, BLrozn, BPsila, BPnier, BLRozRob, BPRozRob, BLRob, BLDocRob, BPRob, BPDocRob, BLRoz, BPRoz));

        boolean tr = SendResult("M_RHpos", result_data);

        System.out.println(String.valueOf(tr));
    }

    @Override
    public void sendResultRhAwa(int inspectionId, int nrOsi, double BLsila, double BLnier, double BLrozn, double BPsila, double BPnier, boolean BLRozRob, boolean BPRozRob, double BLRob, double BLDocRob, double BPRob, double BPDocRob, double BLRoz, double BPRoz) {
        // Sent as M_RHawa. SendResult has no case for this type, so no assessment changes when the
        // answer comes back.
        String send_data = gson.toJson(new ResultRh(inspectionId, nrOsi, BLsila, BLnier, BLrozn, BPsila, BPnier, BLRozRob, BPRozRob, BLRob, BLDocRob, BPRob, BPDocRob, BLRoz, BPRoz));
        boolean tr = SendResult("M_RHawa", send_data);

        System.out.println(String.valueOf(tr));
    }

    @Override
    public void sendResultHlt(ResultHlt rh) {

        // A separate Gson that allows NaN and infinite values is used here. Gson's default setting
        // throws an IllegalArgumentException on such numbers, which light test values may contain.
        SendResult("M_LightTest", new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(rh));

    }

    @Override
    public void sendResultGas(int inspectionId, Gasbox gasbox) {
        // The gas analyser readings are wrapped in a ResultGas with the inspection id and sent as
        // M_Gasbox.
        ResultGas rg = new ResultGas(inspectionId, gasbox);
        final String result_data = gson.toJson(rg);
        System.out.println(result_data);
        SendResult("M_Gasbox", result_data);
    }

    @Override
    public void sendResultOpa(int inspectionId, CompletOfTestOpa opa) {
        // The opacity readings are sent as M_Opabox. SendResult writes that outcome into the same
        // gas assessment that M_Gasbox uses.
        ResultOpa rg = new ResultOpa(inspectionId, opa);
        final String result_data = gson.toJson(rg);
        System.out.println(result_data);
        SendResult("M_Opabox", result_data);

    }

    /**
     * Probes baseUrl/test without checking the connection flag first. The connecting-in-progress
     * flag is set before the request and cleared in both callbacks.
     */
    @Override
    public void isConnected() {
        ServerConnectionHandler.getInstance().setConnectingInProgress(true);
        String url = ServerConnectionData.getInstance().baseUrl + "/test";
        System.out.println(url);
        OkHttpClient client = new OkHttpClient().newBuilder().build();


        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String te = response.body().string();

                System.out.println("@ isConnected --------- " + te);
                // Any HTTP answer, whatever its status code, marks the server as connected.
                ServerConnectionHandler.getInstance().setServerConnected(true);
                ServerConnectionHandler.getInstance().setConnectingInProgress(false);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only clears the in-progress flag, so the connected flag keeps
                // whatever value it had before.
                System.out.println(e.getMessage());
                //nie ma połączenia z serwerem.
                ServerConnectionHandler.getInstance().setConnectingInProgress(false);
            }
        });
    }

    /**
     * Answers from the cached list of locked devices, which getBusyDevices fills. The cache counts
     * as expired 30000 ms after its last refresh.
     */
    @Override
    public boolean isDeviceBusy(String name) {
        // For example, a refresh at 100000 ms and a check at 130001 ms give 130000 < 130001, so
        // the cache is cleared and the answer is false.
        if (ServerConnectionData.getInstance().currBusyDevsLastTime + 30000 < System.currentTimeMillis()) {
            ServerConnectionData.getInstance().currBusyDevs.clear();
        }
        if (ServerConnectionData.getInstance().currBusyDevs.isEmpty())
            return false;
        return ServerConnectionData.getInstance().isDeviceBusy(name);
    }

    @Override
    public boolean isDeviceBusy(String[] name) {
        // True as soon as any name is busy. An empty array gives false.
        for (String d : name)
            if (isDeviceBusy(d))
                return true;
        return false;
    }


    @Override
    public void setConnectionAddress(String address) {
        // Only stores the address. Nothing here rebuilds baseUrl from it.
        ServerConnectionData.getInstance().currServerIp = address;
    }

    @Override
    public void getProperties() {
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            // The dist name is read from the server state under the current mjsPin.
            String url = ServerConnectionData.getInstance().baseUrl + "/state/get/distName" + "/" + ServerConnectionData.getInstance().mjsPin;
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String te = response.body().string();
                    System.out.println("@------------------------- " + te);
                    // The body is stored in MobileUtils as it is, including an empty text or an
                    // error page.
                    MobileUtils.getInstance().setDistName(te);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println(e.getMessage());

                }
            });
        }
    }

    /**
     * Refreshes the cached list of devices locked on the server, which isDeviceBusy reads.
     */
    @Override
    public void getBusyDevices() {
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            String url = ServerConnectionData.getInstance().baseUrl + "/inspector/locked-devices" + "/" + ServerConnectionData.getInstance().mjsPin;
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String te = response.body().string();
                    // Only bodies longer than three characters renew the timestamp. For example,
                    // ["A"] renews it, while [] does not, so the old timestamp keeps running
                    // toward the 30-second expiry.
                    if (te.length() > 3) {
                        ServerConnectionData.getInstance().currBusyDevsLastTime = System.currentTimeMillis();
                        ServerConnectionData.getInstance().currBusyDevs.clear();
                    }
                    // The list is replaced whatever the body length. Raw ArrayList.class gives
                    // Gson no element type, so it picks the element types itself; a JSON array of
                    // names decodes to strings.
                    ServerConnectionData.getInstance().currBusyDevs = gson.fromJson(te, ArrayList.class);


                }

                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println(e.getMessage());

                }
            });
        }
    }

    /**
     * Asks the server to lock the named device. The busy answer goes to the selector callback
     * registered in ServerConnectionHandler.
     */
    @Override
    public void takeDevice(String name) {
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            String url = ServerConnectionData.getInstance().baseUrl + "/inspection/take-device" + "/" + name + "/" + ServerConnectionData.getInstance().mjsPin;
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String te = response.body().string();
                    // Only a body of exactly "true" counts as busy. The callback runs on an OkHttp
                    // thread, not on the main thread.
                    boolean isBusy = te.equals("true");
                    System.out.println("takeDevice: " + name + ":" + isBusy);
                    ServerConnectionHandler.getInstance().getSelectorDevCaller().accept(isBusy);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println(e.getMessage());
                }
            });
        }
    }

    /**
     * Reports the selected line to the server with an empty POST. Nothing is sent while no line
     * configuration is loaded or the server is not connected.
     */
    @Override
    public void changeLine() {
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            if (LineConfigurationManager.getInstance().currentLineConfiguration != null) {
                Line CurrentLine = LineConfigurationManager.getInstance().currentLineConfiguration;
                // The line's idLine goes raw into the path, next to mjsPin.
                String url = ServerConnectionData.getInstance().baseUrl + "/inspector/change-line/" + CurrentLine.idLine + "/" + ServerConnectionData.getInstance().mjsPin;
                System.out.println(url);
                OkHttpClient client = new OkHttpClient().newBuilder().build();
                MediaType mediaType = MediaType.parse("application/json");
                RequestBody body = RequestBody.create(mediaType, "");
                Request request = new Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String newId = response.body().string();
                        System.out.println("change Line RESPONSE:" + newId);


                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        System.out.println(e.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Logs out in two steps: it looks up the inspector's id by login and mjsPin, then posts
     * log-out with that id. An id of -1 from the lookup skips the second step.
     */
    @Override
    public void logoutUser(String login) {
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            String url = ServerConnectionData.getInstance().baseUrl + "/inspector/get-by-login/" + login + "/" + ServerConnectionData.getInstance().mjsPin;
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String inspector_json = response.body().string();
                    Inspector to = gson.fromJson(inspector_json, Inspector.class);

                    // The looked-up id overwrites the stored inspectorId before the check below.
                    ServerConnectionData.getInstance().inspectorId = to.getId();
                    if (ServerConnectionData.getInstance().inspectorId != -1) {
                        //Wylogowanie
                        String logoutUrl = ServerConnectionData.getInstance().baseUrl + "/inspector/log-out/" + ServerConnectionData.getInstance().inspectorId + "/" + ServerConnectionData.getInstance().mjsPin;
                        // The id is already in logoutUrl, so resetting it to -1 here leaves this
                        // request unchanged and marks no inspector as logged in.
                        ServerConnectionData.getInstance().inspectorId = -1;
                        OkHttpClient client2 = new OkHttpClient().newBuilder().build();
                        MediaType mediaType = MediaType.parse("application/json");

                        RequestBody body = RequestBody.create(mediaType, "");
                        Request request2 = new Request.Builder()
                                .url(logoutUrl)
                                .method("POST", body)
                                .build();
                        client2.newCall(request2).enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call2, Response response) throws IOException {
                                String newId = response.body().string();
                                System.out.println("logout RESPONSE:" + newId);

                            }

                            @Override
                            public void onFailure(Call call2, IOException e) {
                                System.out.println(e.getMessage());
                            }

                        });
                    }


                }

                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println(e.getMessage());

                }
            });


        }
    }


    /**
     * Posts a serialized result to baseUrl/inspection/result/<type>/<mjsPin>. The callback turns
     * the server's answer into a pass or fail flag and writes it into StateContainer's assessment
     * for that type. The boolean it returns is fixed when the method ends, before the request
     * finishes.
     */
    private boolean SendResult(String type, String result_data) {
        if (ServerConnectionHandler.getInstance().isServerConnected()) {
            String url = ServerConnectionData.getInstance().baseUrl + "/inspection/result/" + type + "/"
                    + ServerConnectionData.getInstance().mjsPin;
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, result_data);
            Request request = new Request.Builder().url(url).method("POST", body).build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String done = response.body().string();
                    System.out.println("SEND RESULT RESPONSE:" + done);
                    // Only an answer of exactly 1 counts as passed. For example, "1" gives true,
                    // while "0", "2" and text that does not parse (read as -1) all give false.
                    int dd = MathTools.tryParseInt(done, -1);
                    boolean isDone = false;
                    if (dd != -1) {
                        if (dd == 1)
                            isDone = true;
                    }
                    //Update w stateContainer
                    int nOs = StateContainer.getInstance().driver.nrOsi;

                    // Each known type marks its assessment as present and stores the outcome.
                    // Types without a case, such as M_RHawa, change nothing.
                    switch (type) {
                        case "M_TUZ":
                            StateContainer.getInstance().getBadanieOcena().tuz.isPresent = true;
                            StateContainer.getInstance().getBadanieOcena().tuz.value = isDone;
                            break;
                        case "M_SpeedTest":
                            StateContainer.getInstance().getBadanieOcena().st20.isPresent = true;
                            StateContainer.getInstance().getBadanieOcena().st20.value = isDone;
                            break;
                        case "M_CHECKLIST":
                            StateContainer.getInstance().getBadanieOcena().szx.isPresent = true;
                            StateContainer.getInstance().getBadanieOcena().szx.value = isDone;
                            break;
                        case "M_UNX":
                            StateContainer.getInstance().getBadanieOcena().unx.isPresent = true;
                            StateContainer.getInstance().getBadanieOcena().unx.value = isDone;
                            break;
                        case "M_RHpos":
                            // The axle number is read from driver.nrOsi when the answer arrives,
                            // not when the request was sent.
                            addOrModifyRHassesment(nOs, isDone, StateContainer.getInstance().getBadanieOcena().rhPos);
                            break;
                        case "M_RHrob":
                            addOrModifyRHassesment(nOs, isDone, StateContainer.getInstance().getBadanieOcena().rhRob);
                            break;
                        case "M_LightTest":
                            StateContainer.getInstance().getBadanieOcena().hlt.isPresent = true;
                            StateContainer.getInstance().getBadanieOcena().hlt.value = isDone;
                            break;
                        case "M_Gasbox":
                            StateContainer.getInstance().getBadanieOcena().gas.isPresent = true;
                            StateContainer.getInstance().getBadanieOcena().gas.value = isDone;
                            break;
                        case "M_Opabox":
                            StateContainer.getInstance().getBadanieOcena().gas.isPresent = true;
                            StateContainer.getInstance().getBadanieOcena().gas.value = isDone;
                            break;
                        case "M_KLAKSON":
                            StateContainer.getInstance().getBadanieOcena().slm.isPresent = true;
                            StateContainer.getInstance().getBadanieOcena().slm.value = isDone;
                            break;
                        case "M_SILNIK":
                            StateContainer.getInstance().getBadanieOcena().slm.isPresent = true;
                            StateContainer.getInstance().getBadanieOcena().slm.value = isDone;
                            break;


                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                    System.out.println(e.getMessage());
                }
            });
        }
        return false;
    }

    /**
     * Records an RH outcome for one axle. Every entry with the same axle number is updated, and a
     * new entry is appended when none matches, so a list gains at most one entry per call.
     */
    public void addOrModifyRHassesment(int nOs, Boolean isDone, List<RhAssessment> rhList) {

        //Porównanie nrOsi i w razie potrzeby dodanie.
        boolean wykonano = false;
        // For example, with entries for axles 1 and 2 and nOs 2, the second entry is updated. With
        // nOs 3, nothing matches and a new entry is added after the loop.
        if (!rhList.isEmpty()) {
            for (RhAssessment rh : rhList) {
                if (rh.os == nOs) {
                    wykonano = true;
                    rh.value = isDone;
                    rh.isPresent = true;
                    rh.performed = true;
                }
            }
        } else {
            wykonano = true;
            // An empty list gets its first entry here, and wykonano blocks a second add below.
            rhList.add(new RhAssessment(true, nOs, isDone));
        }


        if (!wykonano) {
            rhList.add(new RhAssessment(true, nOs, isDone));
        }
    }

    /**
     * Posts an empty body to finish the inspection without checking the connection first. The
     * outcome is only logged under the REST tag.
     */
    @Override
    public void finish(int inspectionId) {
        String url=ServerConnectionData.getInstance().baseUrl+"/inspection/finish/"+inspectionId+"/"+ServerConnectionData.getInstance().mjsPin;
        RequestBody emptyBody = RequestBody.create(new byte[0]);
        Request request = new Request.Builder()
                .url(url)
                .post(emptyBody)
                .build();
            OkHttpClient client = new OkHttpClient().newBuilder().build();
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("REST","Zakonczono z błędem: \n"+e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is not needed, so closing the response frees the connection without
                // reading it.
                response.close();
                Log.i("REST","Zakonczono pomyslnie");
            }
        });

    }

    @Override
    public void sendFingerprintStatus(int inpId, String kod, String status) {


    }

    /**
     * Posts an empty body to leave-stage under the current mjsPin. There is no connection check,
     * and the outcome is only logged.
     */
    @Override
    public void leaveStage() {
        String url=ServerConnectionData.getInstance().baseUrl+"/inspection/leave-stage/"
                +ServerConnectionData.getInstance().mjsPin;
        RequestBody emptyBody = RequestBody.create(new byte[0]);
        Request request = new Request.Builder()
                .url(url)
                .post(emptyBody)
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("REST","Opuszczono stage zakonczono z błędem: \n"+e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body with string() also closes it, which frees the connection.
                String inspectionObject=response.body().string();
                Log.i("REST","Opuszczono stage pomyslnie");
            }
        });

    }

    @Override
    public void startTestOnVehicle(int inpId, String kod, String status) {

    }

    @Override
    public void userToken(String tokenval) {
    }

    @Override
    public void syncData(Runnable callback) {
    }


}
