/*
 * Sets up the app's shared singletons with Android before any screen runs. onCreate installs a
 * crash logger and stores the application context. It hands preferences, device IP/ID, log sinks
 * and a string-resource getter to ContextsHandle and helpers, fills the language packs and applies
 * the saved locale. It then creates the diagnostics, logic, UDP beacon and UDP listener. The order
 * matters: preferences must be stored before setLocale and the beacon read them, and the static
 * context must be set before anything calls getAppContext.
 */
package pl.solrelia.multilinesystem;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.solrelia.commonTools.BuilderInfo;
import pl.solrelia.commonTools.LatarniaUDP;
import pl.solrelia.mcv.MobileData;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.common_tools.MultilineAndroidLogLog;
import pl.solrelia.multilinesystem.common_tools.Repetytor_IP;
import pl.solrelia.multilinesystem.common_tools.UniDevFinder;
import pl.solrelia.multilinesystem.common_tools.netContextMenager.NetContextManager;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class MyApp extends Application {

    public Logika logika = null;

    public static boolean ask_ACTION_MANAGE_WRITE_SETTINGS = false;

    ContextsHandle contextsHandle;

    /**
     * Set at the start of onCreate, so getInstance returns null until the application object
     * exists.
     */
    private static MyApp instance;
    /**
     * Request code for the storage request, so the activity's result callback can tell it apart
     * from the camera request.
     */
    int PERMISSION_WRITE_EXTERNAL_STORAGE_CODE = 1110;  //te kody sa dowolne, decyduje o tym programista
                                                        //ale wazne zeby jeden kod nie powtarzal sie dwa razy

    public static MyApp getInstance() {
        return instance;
    }

    public LatarniaUDP latarnia_UDP = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        /// WYLAPYWANIE NIEOBSLUZONYCH WYJATKOW
        final Thread.UncaughtExceptionHandler poprzedniHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is captured first so this one only adds logging. The
        // exception is logged with the thread name and passed on, and the process exits with
        // status 10 only when no earlier handler was set.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            Log.e("GlobalException", "Nieobsłużony wyjątek w wątku: " + t.getName(), e);
            if (poprzedniHandler != null) {
                poprzedniHandler.uncaughtException(t, e);
            } else {
                System.exit(10);
            }
        });

        // TO JEST PIERWSZY OBIEKT WYWOLYWANY W SYSTEMIE
        contextsHandle = ContextsHandle.getInstance();

        //WSTRZYKIWANIE ANDROIDA DO KOMPONETOW WEWNETRZNYCH
        MyApp.context = getApplicationContext();
        // The context is stored in the static field first because getAppContext, and the resource
        // getter built on it, read that field.
        NetContextManager.getInstance().setAndroidNetContext(context);

        // Must be set before setLocale and the beacon constructor further down, which both read
        // these preferences.
        contextsHandle.pref = PreferenceManager.getDefaultSharedPreferences(context);

        // PRZEKAZANIE MENEDZEROWI SIECI IP/MAC ANDROIDA
        MobileUtils.getInstance().setPhoneId(context);
        MobileUtils.getInstance().setIPaddress(context);

        // PODSTAWIAM METODY OBSLUGI LOGOW
        MultilineAndroidLogLog.getInstance().setLog( (t,m) -> Log.i(t,m), (t,m) -> Log.e(t,m), (t,m) -> Log.d(t,m),(t,m) -> Log.w(t,m));

        //PROXY DO OBSLUGI ZASOBOW
        contextsHandle.setResourceGetter( (id) -> getAppContext().getResources().getString(id) );

        //PROXY DO POBIERANIA REPETYTORA
        contextsHandle.setRepetytorGetter( (data) -> Repetytor_IP.getRepetytor(data)  );



        // All language packs are filled before setLocale applies the stored language choice.
        contextsHandle.fillTuzLangPack();
        contextsHandle.fillUnxLangPack();
        contextsHandle.fillSlmLangPack();
        contextsHandle.fillHltLangPack();
        contextsHandle.fillGasLangPack();
        contextsHandle.fillRhLangPack();
        contextsHandle.fillStLangPack();
        contextsHandle.fillSptOtcLLangPack();

        setLocale(this);

        contextsHandle.diagnostyka = new Diagnostyka();

        logika = Logika.getInstance();

        String model = android.os.Build.MODEL;
        String brand = android.os.Build.MANUFACTURER;
        String androidVer = Build.VERSION.RELEASE;
        String osINT = String.valueOf( Build.VERSION.SDK_INT);

        BuilderInfo bInfo = new BuilderInfo( brand , model, androidVer , osINT);

        // The fixed millisecond timestamp is formatted as yyyy-MM-dd HH:mm and passed to the
        // beacon as its second argument.
        Date d_wersji = new Date(1773182740978L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String wersja = sdf.format(d_wersji);
        // "3.1" is also set as the tester software version below; keep the two in step.
        // "broadcast_ip" picks where the beacon is sent; the default is the limited broadcast.
        latarnia_UDP = new LatarniaUDP("3.1",wersja, bInfo, contextsHandle.pref.getString("broadcast_ip", "255.255.255.255"));

        //UniDevFinder zaczyna nasluchiwac na porcie UDP
        UniDevFinder.getInstance().initPortListen();

        // CZYSZCZENIE KARTY POJAZDU
        KartaPojazdu.Zerowanie();
        KartaPojazdu.utacSpmReportData.setTesterSoftwareVersion("3.1");
        StateContainer.getInstance().getProcessData();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The logger thread is stopped only if one was created, then the beacon broadcast is
        // closed.
        if (logika.logger != null)
            logika.logger.stopThread();
        latarnia_UDP.closeBroadcast();
    }

    private static Context context;

    public static Context getAppContext() {

        return MyApp.context;
    }

    /**
     * Casts the stored application context, so it relies on that context being this MyApp object,
     * and it returns null before onCreate.
     */
    public static MyApp getMyAppInstance(){
        return (MyApp) getAppContext();
    }

    /**
     * Asks for each permission separately and only when it is not yet granted. The requests are
     * asynchronous and their outcome reaches the activity's permission callback, so the returned
     * true says nothing about whether access was granted.
     */
    public boolean Check_permission_write_ext_mem(Activity act)
    {
        //  UPRAWNIENIE DO ZAPISU W PAMIECI ZEWNETRZNEJ
        if( ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE_CODE);
        }

        //  UPRAWNIENIE DO KAMERY
        if( ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CAMERA}, MobileData.REQUEST_CAMERA_PERMISSION);
        }


        return true;
    }

    /**
     * Changes the locale in the given context's resource configuration in place, so strings looked
     * up through those resources afterwards use the new language.
     */
    public static void setLocale(String languageCode, Context context) {
        Locale locale = new Locale(languageCode);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    /**
     * Reads selected_language from the preferences that MyApp.onCreate puts in ContextsHandle, so
     * it must run after that. When no language is stored, the current locale is kept.
     */
    public static void setLocale(Context context) {
       ContextsHandle ctxHandle = ContextsHandle.getInstance();
        if (!ctxHandle.pref.getString("selected_language", "").equals("")) {
            String lang = ctxHandle.pref.getString("selected_language", "");
            MyApp.setLocale(lang, context);
        }

    }
}
