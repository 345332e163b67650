/*
 * Renders HTML in an invisible WebView attached to a caller's FrameLayout, then either saves it as
 * a paged PDF under Documents/UTAC_CALIB through MediaStore or hands it to the system print
 * service. The save path runs from a prepare method, which loads the HTML, to onPageFinished, then
 * measureAndLayoutWebView, which sizes the view to a fixed width and a delayed
 * startPdfSaveProcess. That method slices the view into pages, writes them, publishes the file and
 * removes the WebView. The isPdfGenerationStarted flag is checked at entry and again just before
 * saving, and is set only while startPdfSaveProcess runs. The print path builds its own WebView
 * and removes it when the print job finishes.
 */
package pl.solrelia.multilinesystem.logika;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import pl.solrelia.commonTools.OTCLan.CorrectedClock;
import pl.solrelia.commonTools.reports.utacHtml.SpeedReport;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class PdfHelper {
    private static final String LOG_TAG = "PdfHelper";

    /**
     * Size of each PDF page and the width the WebView is laid out at; 1697 / 1200 is about 1.414,
     * the A4 side ratio.
     */
    private static final int A4_WIDTH = 1200;
    private static final int A4_HEIGHT = 1697;

    /**
     * Used only for file names, so a name looks like prefix_yyyy-MM-dd HH:mm.pdf with a space and
     * a colon, and two saves within the same minute build the same name.
     */
    public final static DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.getDefault());

    private final Context context;
    /**
     * Set true at the start of startPdfSaveProcess and reset in cleanupResources, both on the main
     * thread.
     */
    private boolean isPdfGenerationStarted = false;

    public PdfHelper(Context context) {
        this.context = context;
    }

    /**
     * The file name is fixed from CorrectedClock here, when the request is made, not when the PDF
     * is written.
     */
    public void prepareSptReport(String htmlContent, FrameLayout parentLayout, String filePrefix) {
        if( isPdfGenerationStarted) return;

        WebView webView = setupWebView(parentLayout);
        webView.setVisibility(View.INVISIBLE);
        // The base URL is what relative links inside the HTML resolve against.
        webView.loadDataWithBaseURL("https://localhost/", htmlContent, "text/html", "UTF-8", null);
        final String fileName = filePrefix + "_" + CorrectedClock.getInstance().getCurrentTime().format(FORMATTER) + ".pdf";

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                measureAndLayoutWebView(view, parentLayout, fileName);
            }
        });
    }


    /**
     * Unlike the save path, this ignores isPdfGenerationStarted, takes its HTML from SpeedReport
     * and builds the WebView on the activity from ContextsHandle rather than on the helper's
     * context.
     */
    public void prepareSptReportToPrint(FrameLayout parentLayout, PrintManager printManager) {
        // 1) Prépare ton HTML
        String htmlContent = SpeedReport.getUtacSpmHtml(false);

        // 2) Crée un WebView temporaire dans parentLayout
        final WebView webView = new WebView(ContextsHandle.getInstance().appCompatActivity);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        parentLayout.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // On laisse un peu de temps pour la mise en page
                webView.post(()->{

                    // Set just before the print dialog is requested, for the duration of printing
                    // as the inline note says.
                    MobileUtils.getInstance().setSkipOnStop(true); // pendant l’impression

                    // 3) Mesurer à largeur du conteneur (ou de l'écran)
                    int targetWidth = parentLayout.getWidth() > 0
                            ? parentLayout.getWidth()
                            : Resources.getSystem().getDisplayMetrics().widthPixels;

                    // Width is forced to the container (or to the screen width when the container
                    // has not been laid out yet and reports 0), while UNSPECIFIED height lets the
                    // WebView report its full content height.
                    webView.measure(
                            View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    );
                    webView.layout(0, 0, targetWidth, webView.getMeasuredHeight());

                    // 4) Obtenir l'adaptateur d’impression
                    final PrintDocumentAdapter baseAdapter = webView.createPrintDocumentAdapter("Speed  Report");

                    // 5) Enveloppe pour nettoyer la vue à la fin (onFinish)
                    PrintDocumentAdapter wrapper = new PrintDocumentAdapter() {
                        // Every callback is passed straight to the WebView's adapter; the wrapper
                        // exists only to add cleanup in onFinish.
                        @Override public void onStart() { baseAdapter.onStart(); }

                        @Override public void onLayout(PrintAttributes oldAttr,
                                                       PrintAttributes newAttr,
                                                       CancellationSignal cancel,
                                                       LayoutResultCallback cb,
                                                       Bundle extras) {
                            baseAdapter.onLayout(oldAttr, newAttr, cancel, cb, extras);
                        }

                        @Override public void onWrite(PageRange[] pages,
                                                      ParcelFileDescriptor dest,
                                                      CancellationSignal cancel,
                                                      WriteResultCallback cb) {
                            baseAdapter.onWrite(pages, dest, cancel, cb);
                        }

                        // The finally block removes and destroys the temporary WebView even if the
                        // wrapped onFinish throws.
                        @Override public void onFinish() {
                            try {
                                baseAdapter.onFinish();
                            } finally {
                                // Nettoyage après impression
                                parentLayout.removeView(webView);
                                webView.destroy();
                            }
                        }
                    };

                    // 6) Attributes d’impression
                    PrintAttributes attrs = new PrintAttributes.Builder()
                            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                            .build();

                    // 7) Lance le PrintManager
                    printManager.print(
                            "Raport z badania",
                            wrapper,
                            attrs
                    );
                });
            }
        });

        // 8) Charge le HTML
        webView.loadDataWithBaseURL(
                "https://localhost/",
                htmlContent,
                "text/html",
                "UTF-8",
                null
        );
    }






    /**
     * Same flow as prepareSptReport but with the fixed prefix calib_.
     */
    public void prepareCalibrationReport(String htmlContent, FrameLayout parentLayout) {
        if( isPdfGenerationStarted) return;

        WebView webView = setupWebView(parentLayout);
        webView.setVisibility(View.INVISIBLE);
        webView.loadDataWithBaseURL("https://localhost/", htmlContent, "text/html", "UTF-8", null);
        final String fileName = "calib_" + CorrectedClock.getInstance().getCurrentTime().format(FORMATTER) + ".pdf";

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                measureAndLayoutWebView(view, parentLayout, fileName);
            }
        });
    }

    /**
     * Creates the WebView on the helper's context and attaches it at full parent width with
     * wrap-content height; the caller is responsible for loading content and for hiding it.
     */
    private WebView setupWebView(FrameLayout parentLayout) {
        WebView webView = new WebView(context);

        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        parentLayout.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));

        return webView;
    }

    /**
     * getContentHeight is in CSS pixels, so it is multiplied by the zoom scale to get view pixels;
     * for example 2000 at scale 1.5 gives 3000, which later becomes ceil(3000 / 1697) = 2 pages.
     * Both specs are EXACTLY, so the measured height equals that product.
     */
    private void measureAndLayoutWebView(WebView webView, FrameLayout parentLayout, String fileName) {
        float scale = webView.getScale();
        int contentHeight = (int) (webView.getContentHeight() * scale);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(A4_WIDTH, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY);

        webView.measure(widthSpec, heightSpec);

        // Layout happens in a posted task after measure; the extra 300 ms delay gives the WebView
        // time to redraw at the new size before it is drawn into the PDF.
        webView.post(() -> {
            int height = webView.getMeasuredHeight();
            // A zero height (content not yet reported) falls back to one page so
            // createMultiPagePdf does not return null.
            if (height <= 0) height = A4_HEIGHT;
            webView.layout(0, 0, A4_WIDTH, height);
            webView.invalidate();

            final int finalHeight = height;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Re-checked because another save may have started during the delay.
                if(isPdfGenerationStarted) return;
                startPdfSaveProcess(webView, A4_WIDTH, finalHeight, fileName);

            }, 300);
        });
    }

    /**
     * Returns null for a non-positive height, which the caller turns into an IOException.
     */
    private PdfDocument createMultiPagePdf(WebView webView, int pageWidth, int totalContentHeight) {
        if (totalContentHeight <= 0) return null;

        PdfDocument pdfDocument = new PdfDocument();
        int pageCount = (int) Math.ceil(totalContentHeight / (double) A4_HEIGHT);
        int yOffset = 0;

        for (int i = 0; i < pageCount; i++) {
            // Page numbers are 1-based and every page has the same A4_HEIGHT, so the last page is
            // padded; for 3000 px it gets 2 × 1697 − 3000 = 394 px of empty space.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, A4_HEIGHT, i + 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();

            // Shifting the canvas up by yOffset makes the draw place the slice [yOffset, yOffset +
            // 1697) at the page origin; content outside the page is clipped.
            canvas.translate(0, -yOffset);
            webView.draw(canvas);

            pdfDocument.finishPage(page);
            yOffset += A4_HEIGHT;
        }
        return pdfDocument;
    }

    /**
     * The order is register the MediaStore entry, build the document, write it and then publish
     * it. Any IOException deletes the registered entry, and the finally block always closes the
     * document, clears the flag and detaches the WebView, including on other exceptions.
     */
    private void startPdfSaveProcess(WebView webView, int pageWidth, int totalContentHeight, String fileName) {
        isPdfGenerationStarted = true;

        Uri fileUri = null;
        PdfDocument pdfDocument = null;

        try {
            fileUri = registerFileInMediaStore(fileName);
            if (fileUri != null) {
                pdfDocument = createMultiPagePdf(webView, pageWidth, totalContentHeight);
                if (pdfDocument == null) {
                    throw new IOException("Generowanie dokumentu PDF nie powiodło się.");
                }
                // Try-with-resources closes the stream before the entry is marked completed; a
                // null stream counts as a failure.
                try (OutputStream out = context.getContentResolver().openOutputStream(fileUri)) {
                    if (out != null) {
                        pdfDocument.writeTo(out);
                    } else {
                        throw new IOException("Nie można otworzyć strumienia wyjściowego.");
                    }
                }

                markFileAsCompleted(fileUri);
                // The message names the same folder for every report type because
                // registerFileInMediaStore uses a single fixed path.
                Toast.makeText(context, "PDF généré et sauvegardé automatiquement : Documents/UTAC_CALIB/", Toast.LENGTH_LONG).show();

            } else {
                throw new IOException("Nie można utworzyć URI dla pliku w MediaStore.");
            }
        } catch (IOException e) {
            handleSaveError(fileUri, e);
        } finally {
            cleanupResources(pdfDocument, webView);
        }
    }

    /**
     * Inserts a row in the primary external volume under Documents/UTAC_CALIB/ and returns its
     * content URI, or null when the insert fails. RELATIVE_PATH and VOLUME_EXTERNAL_PRIMARY need
     * API 29 or later.
     */
    private Uri registerFileInMediaStore(String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + "UTAC_CALIB" + "/");

        Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        return context.getContentResolver().insert(collection, values);
    }

    /**
     * Clearing IS_PENDING is what makes the finished file visible to other apps.
     */
    private void markFileAsCompleted(Uri fileUri) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
        context.getContentResolver().update(fileUri, updateValues, null, null);
    }

    /**
     * Deleting the row keeps a partly written or empty entry from staying in Documents.
     */
    private void handleSaveError(Uri fileUri, IOException e) {
        if (fileUri != null) {
            context.getContentResolver().delete(fileUri, null, null);
        }
        Log.e(LOG_TAG, "Błąd zapisu PDF: ", e);
        Toast.makeText(context, "Błąd zapisu pliku: " + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * The WebView is destroyed only if it is still attached to a ViewGroup parent, so a view
     * already removed elsewhere is left alone.
     */
    private void cleanupResources(PdfDocument pdfDocument, WebView webView) {
        if (pdfDocument != null) {
            pdfDocument.close();
        }
        isPdfGenerationStarted = false;
        if (webView != null && webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
    }
}
