/*
 * Drives one checklist inspection end to end against the station server of the test, on vehicle
 * 1001. Clicking a row cycles its icon from help to good to bad and back to help. The camera
 * button starts an image-capture intent, and the test answers it with a JPEG it writes to the
 * intent's output file. The server then acknowledges the photo, which marks that item bad. Saving
 * sends the whole list, and the station's reply is shown as a dialog and a FAIL message.
 */
package pl.solrelia.multilinesystem.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.controls.View_Pozycja_szx;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_szx_check_list;

/**
 * Checklist items cycle help, good, bad; a photo from the camera intent goes out as
 * SZX_IMAGE and is acknowledged; bt_save sends the list and the station's OK. shows its dialog
 * (the verdict, FAIL here, is the station's rule).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TcpChecklistTest extends TcpAppTest {
    @Test
    public void itemsCyclePhotoIsSentListIsSaved() throws Exception {
        startTcp();
        fragment_szx_check_list f = openChecklistOnVehicle1001();

        View_Pozycja_szx plates = row(f, "Registration plates");
        // A fresh row starts at help, so three clicks make one full cycle that ends where it
        // started.
        assertEquals(R.drawable.icon_help, plates.pozycja_obj.ikona);
        plates.performClick();
        assertEquals(R.drawable.icon_good, plates.pozycja_obj.ikona);
        plates.performClick();
        assertEquals(R.drawable.icon_bad, plates.pozycja_obj.ikona);
        plates.performClick();
        assertEquals(R.drawable.icon_help, plates.pozycja_obj.ikona);
        // This checks the drawable the row's ImageView was built from, not only the model's ikona
        // field, so the view must follow the model.
        assertEquals(R.drawable.icon_help, shadowOf(((android.widget.ImageView) plates.findViewById(R.id.img_ikona)).getDrawable()).getCreatedFromResId());
        // Every row is still at help here, so one click each sets the whole list to good before
        // one item is made bad.
        for (View_Pozycja_szx r : checklistRows(f)) r.performClick();   // all good

        // a photo of the tyres, taken by the camera app
        View_Pozycja_szx tyres = row(f, "Tyres and wheels");
        tyres.findViewById(R.id.camera_button).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is expected at this content URI, and the file written below sits where that
        // URI points, images/pic.jpg under the external files dir.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://pl.solrelia.multilinesystem.provider/images/pic.jpg", String.valueOf(out));
        File jpeg = new File(activity.getExternalFilesDir("images"), "pic.jpg");
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // The gradient puts x*4 in red and y*5 in green. At most that is 63*4=252 and 47*5=235, so
        // neither channel spills past 255 into the next.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8);
        assertTrue(ImageIO.write(img, "jpg", jpeg));
        // The result is delivered only after the JPEG exists, because the app reads the file when
        // the camera returns.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The event must name vehicle 1001, item 3 and a trailing number.
        String photo = awaitEvent("photo tcp 1001 3 \\d+");
        // That trailing number, taken after the last space, must be above 100.
        assertTrue(photo, Integer.parseInt(photo.substring(photo.lastIndexOf(' ') + 1)) > 100);
        // szx_image_received=3: the photographed item is marked bad and its camera shows ready
        waitUntil("photo acknowledged", 5000, () -> tyres.pozycja_obj.ikona == R.drawable.icon_bad);
        // The acknowledgement also switches the camera button's background to its ready image.
        assertEquals(R.drawable.camera_icon_ready, backgroundRes(tyres.findViewById(R.id.camera_button)));

        f.getView().findViewById(R.id.bt_save).performClick();
        // Item 3 is now the only bad item, and the list is reported to the station as SZX False.
        awaitEvent("result tcp 1001 SZX - False bad=3");
        awaitDialogWith(resString(R.string.szx_data_saved_ok));
        waitUntil("FAIL shown", 5000, () -> "FAIL".equals(text(R.id._aktualny_komunikat)));
        assertStandInHadNoErrors();
    }
}
