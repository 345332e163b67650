/*
 * Shows one checklist item with a state icon and a camera button. Tapping the row cycles the
 * item's icon through help, good and bad, and setIkona writes each new value back into the item so
 * the next tap continues from it. The camera button copies the item's id and description into
 * static fields and starts the capture activity. The activity must then pass its result to the
 * static onActivityResult, which reads those fields and the static image Uri to downscale, encode
 * and upload the photo. Because this state is static, only the latest camera request across all
 * instances is kept.
 */
package pl.solrelia.multilinesystem.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import pl.solrelia.mcv.configurationData.ChecklistPozycja;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class View_Pozycja_szx extends RelativeLayout {
    View this_view = null;
    RelativeLayout glowny_layout;
    TextView txt_opis;
    ImageView img_ikona;
    ImageButton cameraButton;
    /**
     * Passed to startActivityForResult and checked again in onActivityResult to recognise the
     * capture result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Static so the static onActivityResult can read them; each camera tap overwrites them.
     */
    static int id;
    static String opis;

    private static Uri imageUri;

    int index_pozycji;
    public ChecklistPozycja pozycja_obj = null;

    public View_Pozycja_szx(Context context) {
        super(context);
        prepare_control(context);
    }

    public View_Pozycja_szx(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare_control(context);
    }

    private void prepare_control(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        this_view = layoutInflater.inflate(R.layout.view_pozycja_szx, this);

        glowny_layout = this_view.findViewById(R.id.glowny_layout);
        txt_opis = this_view.findViewById(R.id.txt_opis);
        img_ikona = this_view.findViewById(R.id.img_ikona);
        cameraButton = this_view.findViewById(R.id.camera_button);

        // placeholder text and icon until a checklist item is set
        setOpis("Tekst testowy.");
        setIkona(R.drawable.icon_help);

        // klikniecie kontrolki
        this_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pozycja_obj == null)
                    return;

                // Any icon other than these three leaves the state unchanged.
                if(pozycja_obj.ikona == (R.drawable.icon_help))
                    setIkona(R.drawable.icon_good);
                else if(pozycja_obj.ikona == (R.drawable.icon_good))
                    setIkona(R.drawable.icon_bad);
                else if(pozycja_obj.ikona == (R.drawable.icon_bad))
                    setIkona(R.drawable.icon_help);
            }
        });

        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset the photo-taken flag
                MobileUtils.getInstance().setPhotoTaken(false);
                // remember description and id for the upload after the photo is taken
                View_Pozycja_szx.opis = pozycja_obj.opis;
                // These reads need setPozycja_obj to have been called with a non-null item.
                View_Pozycja_szx.id = pozycja_obj.id;
                takePicture();
            }
        });
    }

    private void takePicture () {
        Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
        ServerConnectionHandler.getInstance().setCameraIntent(true);
        // The file name is fixed, so each capture overwrites the previous photo in the app's
        // external images directory.
        File photoFile = new File(ContextsHandle.getInstance().appCompatActivity.getApplicationContext().getExternalFilesDir("images"), "pic.jpg");
        // The authority string must match a FileProvider declared by the app, so the camera app
        // can write to this Uri through EXTRA_OUTPUT.
        imageUri = FileProvider.getUriForFile(ContextsHandle.getInstance().appCompatActivity.getApplicationContext(),
                "pl.solrelia.multilinesystem.provider",photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        ContextsHandle.getInstance().appCompatActivity.startActivityForResult (intent, REQUEST_IMAGE_CAPTURE);
    }

    private static void launchMediaScanIntent() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        ContextsHandle.getInstance().appCompatActivity.sendBroadcast(intent);
    }//launchMediaScanIntent


    // handles the camera result: encodes the photo and sends it to the server
    public static void onActivityResult(int requestCode, int resultCode, Intent data, MobileUtils mobileUtils) {
        // Other request codes and cancelled captures fall through, and nothing is sent.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // Broadcasts the saved Uri so the media scanner can index the new photo.
            launchMediaScanIntent();
            try {
                Bitmap bitmap = decodeBitmapUri(ContextsHandle.getInstance().appCompatActivity, imageUri);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG quality 90 bytes are then Base64 encoded; Base64.DEFAULT inserts line
                // breaks into the string.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                byte[] byteArrayImage = baos.toByteArray();
                String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                // Uploads with the id and description saved by the most recent camera tap.
                ServerConnectionHandler.getInstance().serverConnection.sendImage(encodedImage, id, opis );
            } //try
            catch (Exception e) {
                System.out.println(e.getMessage());
                Toast.makeText(ContextsHandle.getInstance().appCompatActivity.getApplicationContext(), "Failed to load Image", Toast.LENGTH_SHORT)
                        .show();
            }
        }//if

    }//onActivityResult


    // sets the description text
    public void setOpis(String opis)
    {
        txt_opis.setText(opis);
    }

    // switches the camera button to the "ready" icon
    public void setCameraIconReady() {
        cameraButton.setBackground(ContextsHandle.getInstance().appCompatActivity.getResources().getDrawable(R.drawable.camera_icon_ready));
    }

    // sets the state icon and the matching background: help = white, good = green, bad = red
    public void setIkona(int ikona)
    {
        // Updating the item is what lets the click handler's cycle move on to the next state.
        if (pozycja_obj != null)
            pozycja_obj.ikona = ikona;

        img_ikona.setImageResource(ikona);
        if(ikona == R.drawable.icon_help)
            glowny_layout.setBackgroundColor(0xFFFFFFFF);
        if(ikona == R.drawable.icon_good)
            glowny_layout.setBackgroundColor(0xFFDDFFDD);
        if(ikona == R.drawable.icon_bad)
            glowny_layout.setBackgroundColor(0xFFFFDDDD);
    }

    public void setIndexPozycji(int index_pozycji)
    {
        this.index_pozycji = index_pozycji;
    }

    public void setPozycja_obj(ChecklistPozycja pozycja_obj)
    {
        // A null item is ignored, so the placeholder text and icon remain.
        if (pozycja_obj == null)
            return;

        this.pozycja_obj = pozycja_obj;
        setOpis(pozycja_obj.opis);
        setIkona(pozycja_obj.ikona);
    }

    // decodes the image downsampled to roughly 600 px on the shorter side
    private static Bitmap decodeBitmapUri (Context ctx, Uri uri) throws IOException {
        int targetW = 600;
        int targetH = 600;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight without allocating
        // pixels. The stream is then reopened for the real decode, because the first pass consumed
        // it.
        bmOptions.inJustDecodeBounds = true;
        try (InputStream boundsStream = ctx.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(boundsStream, null, bmOptions);
        }
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Integer division gives the sample size: a 4000x3000 photo gives min(6, 5) = 5, which the
        // decoder rounds down to the power of two 4, for about 1000x750. A side under 600 gives 0,
        // which means no downsampling.
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        try (InputStream imageStream = ctx.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(imageStream, null, bmOptions);
        }
    }//decodeBitmapUri
}
