/*
 * Wraps the framework BiometricPrompt. The nested builder collects a context and the prompt texts,
 * build() creates the manager, and authenticate() runs availability checks and then shows the
 * prompt. A failed check or a caught exception is reported to a BiometricCallback method and ends
 * the call. Prompt events are forwarded to the callback as they arrive, on the context's main
 * executor.
 */
package pl.solrelia.multilinesystem.tools.Biometria;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

/**
 * Shows the framework BiometricPrompt with the texts set on BiometricBuilder and reports the
 * outcome to a BiometricCallback.
 */
public class BiometricManager {

    /**
     * The manager keeps the builder object itself and reads its fields at each authenticate call,
     * so builder setters called after build() still affect later prompts.
     */
    private final BiometricBuilder builder;

    /**
     * Private, so instances come only from BiometricBuilder.build().
     */
    private BiometricManager(BiometricBuilder builder) {
        this.builder = builder;
    }

    /**
     * The checks run first, and a failed one is reported without showing a prompt. A
     * SecurityException means the biometric permission is missing.
     */
    public void authenticate(BiometricCallback callback) {
        // The SDK check comes first and sits outside the try, because getMainExecutor and the
        // framework BiometricPrompt need API 28.
        if (!BiometricUtils.isSdkVersionSupported()) {
            callback.onSdkVersionNotSupported();
            return;
        }
        Context context = builder.context;
        try {
            if (!BiometricUtils.isHardwareSupported(context)) {
                callback.onBiometricAuthenticationNotSupported();
                return;
            }
            if (!BiometricUtils.isFingerprintAvailable(context)) {
                callback.onBiometricAuthenticationNotAvailable();
                return;
            }
            // The main executor runs the negative button listener and every AuthenticationCallback
            // method on the UI thread.
            Executor executor = context.getMainExecutor();
            // BiometricPrompt.Builder.build() throws IllegalArgumentException when the title or
            // the negative button is missing. That exception lands in the RuntimeException handler
            // below.
            new BiometricPrompt.Builder(context)
                    .setTitle(builder.title)
                    .setSubtitle(builder.subtitle)
                    .setDescription(builder.description)
                    .setNegativeButton(builder.negativeButtonText, executor, (dialog, which) -> callback.onAuthenticationCancelled())
                    .build()
                    .authenticate(new CancellationSignal(), executor, new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            // A prompt closed by the user or the system counts as cancelled.
                            if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                                    || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
                                callback.onAuthenticationCancelled();
                            } else {
                                // Other errors, such as lockout or timeout, are passed on with
                                // their code and text.
                                callback.onAuthenticationError(errorCode, errString);
                            }
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            callback.onAuthenticationHelp(helpCode, helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            callback.onAuthenticationSuccessful();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            // Reports a rejected biometric; the prompt stays open, so this can
                            // fire several times before a success or an error.
                            callback.onAuthenticationFailed();
                        }
                    });
        } catch (SecurityException e) {
            // Listed before the RuntimeException handler because SecurityException is a subclass,
            // and the narrower handler has to come first.
            callback.onBiometricAuthenticationPermissionNotGranted();
        } catch (RuntimeException e) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // passing null on.
            callback.onBiometricAuthenticationInternalError(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Collects the prompt texts; every setter returns this for chaining, and any field left unset
     * stays null.
     */
    public static class BiometricBuilder {

        /**
         * The context is used for the hardware checks, for the main executor and to build the
         * prompt.
         */
        private final Context context;
        private String title;
        private String subtitle;
        private String description;
        private String negativeButtonText;

        public BiometricBuilder(Context context) {
            this.context = context;
        }

        public BiometricBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BiometricBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public BiometricBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public BiometricBuilder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public BiometricManager build() {
            return new BiometricManager(this);
        }
    }
}
