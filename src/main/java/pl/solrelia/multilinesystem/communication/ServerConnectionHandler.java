/*
 * Keeps one process-wide holder for the active ServerConnection and for the UI callbacks that
 * connection code calls back into. It starts with a Standalone connection and no-op callbacks,
 * which the UI replaces through the setters; the getters hand them out to callers. Flags for
 * connection status, wrong PIN, camera use, empty line configuration and a connect in progress
 * live here too, so every screen reads the same values.
 */
package pl.solrelia.multilinesystem.communication;

import android.app.AlertDialog;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class ServerConnectionHandler {
    private static volatile ServerConnectionHandler instance;
    public boolean isServerConnected = false;
    /**
     * Starts as Standalone, so calls work without a server until setServerConnection installs
     * another implementation.
     */
    public ServerConnection serverConnection = new Standalone();
    /**
     * The first text is what Standalone adds to the warnings list after a line configuration
     * loads, when toasts are requested.
     */
    public String konfiguracja_pobrana_poprawnie = "", problemZNazwaLinii = "";
    private Supplier<AlertDialog.Builder> dlgAlertBuilder;
    private Runnable toHomeSwitcher;
    public boolean isLineConfigEmpty = false;//jesli line config jest pusta to nie da sie z niej wybrac linii badawczej (bo jej nie ma)
    /**
     * The warning text Standalone adds when the loaded configuration has no lines.
     */
    public String lineConfigEmpty = "";
    public boolean incorrectPin = false;
    public boolean cameraIntent = false;
    /**
     * These callbacks default to empty lambdas, so their getters return something callable before
     * the UI registers its own. dlgAlertBuilder and toHomeSwitcher have no default and stay null
     * until set.
     */
    private Runnable server_responser = () -> {
    }
            , loginDialogShower = () -> {
    };
    public String connType;
    private BiConsumer<String, String> versionWarnigDialogRunner = (V, E) -> {
    };
    BiConsumer<String, Integer> toaster = (a, b) -> {
    };
    private Consumer<Boolean> selectorDevCaller = (a) -> {
    };
    /**
     * Volatile, so a value set on one thread is seen at once by another.
     */
    private volatile boolean isConnectingInProgress;


    private ServerConnectionHandler() {
        isConnectingInProgress = false;
    }

    public static ServerConnectionHandler getInstance() {
        if (instance == null) {
            // The lock is ContextsHandle's class object, so instance creation shares that monitor
            // with any code that synchronises on it; the volatile field makes the double check
            // work.
            synchronized (ContextsHandle.class) {
                if (instance == null) {
                    instance = new ServerConnectionHandler();
                }
            }
        }
        return instance;
    }

    public String getConnType() {
        return connType;
    }

    public void setConnType(String s) {
        connType = s;
    }

    public boolean isIncorrectPin() {
        return incorrectPin;
    }

    public void setIncorrectPin(boolean incorrectPin) {
        this.incorrectPin = incorrectPin;
    }

    public boolean isCameraIntent() {
        return cameraIntent;
    }

    public void setCameraIntent(boolean ci) {
        cameraIntent = ci;
    }

    /**
     * Every later call made through serverConnection goes to the new object; nothing here closes
     * or updates the old one.
     */
    public void setServerConnection(ServerConnection connection) {
        serverConnection = connection;
    }

    public boolean isServerConnected() {
        return isServerConnected;
    }

    public void setServerConnected(boolean ok) {
        isServerConnected = ok;
    }

    public void setToHomeSwitcher(Runnable switcherToHome) {
        toHomeSwitcher = switcherToHome;
    }

    public BiConsumer<String, Integer> getToaster() {
        return toaster;
    }

    public Runnable getServer_responser() {
        return server_responser;
    }

    public Runnable getLoginDialogShower() {
        return loginDialogShower;
    }

    public BiConsumer<String, String> getVersionWarnigDialogRunner() {
        return versionWarnigDialogRunner;
    }

    public Runnable getToHomeSwitcher() {
        return toHomeSwitcher;
    }

    public Supplier<AlertDialog.Builder> getDlgAlertBuilder() {
        return dlgAlertBuilder;
    }

    public Consumer<Boolean> getSelectorDevCaller() {
        return selectorDevCaller;
    }


    public void setAlertDialogBuilder(Supplier<AlertDialog.Builder> listener) {
        dlgAlertBuilder = listener;
    }

    public void setLoginDialogShower(Runnable loginListener) {
        loginDialogShower = loginListener;
    }

    public void setVersionWarnigDialogRunner(BiConsumer<String, String> listener) {
        versionWarnigDialogRunner = listener;
    }


    public void setToaster(BiConsumer<String, Integer> listener) {
        toaster = listener;
    }

    public void setSelectorDevCaller(Consumer<Boolean> listener) {
        selectorDevCaller = listener;
    }

    public void setResponser(Runnable listener) {
        server_responser = listener;
    }

    public boolean isConnectingInProgress() {
        return isConnectingInProgress;
    }

    public void setConnectingInProgress(boolean b) {
        isConnectingInProgress = b;
    }
}
