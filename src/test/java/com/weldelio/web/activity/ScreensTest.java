package com.weldelio.web.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.web.R;
import com.weldelio.web.AppTestSupport;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

    private AlertActivity alert(Intent intent) {
        // setClass fills in the component, so callers pass a bare Intent carrying only extras.
        return Robolectric.buildActivity(AlertActivity.class, intent.setClass(app, AlertActivity.class)).setup().get();
    }

    /** The click statistic the server got. */
    private String click() {
        // Null means no clickLog POST has reached the server yet. Callers poll this with await.
        return server.received.stream().filter(r -> r.startsWith("clickLog ")).findFirst().orElse(null);
    }

    /**
     * Gives 0 while no bitmap is shown, so await keeps polling until a picture is set. A picture
     * whose first pixel is transparent would also read as 0.
     */
    private static int pixelOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getPixel(0, 0);
    }

    @Test
    public void alertShowsItsTextAndLogoAndHidesCloseForForceClick() throws Exception {
        servePicture("logo.png");
        // The content is HTML, so the view shows it without tags. action_type 1 hides the cancel
        // button.
        AlertActivity screen = alert(new Intent().putExtra("title", "欢迎").putExtra("content", "<b>早餐</b>")
                .putExtra("logo", base + "logo.png").putExtra("action_type", 1));
        assertEquals("欢迎", ((TextView) screen.findViewById(R.id.alert_title)).getText().toString());
        assertEquals("早餐", ((TextView) screen.findViewById(R.id.alert_content)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.alert_dialog_btn_cancel).getVisibility());
        ImageView logo = (ImageView) screen.findViewById(R.id.icon);
        // This pixel value differs from the app-icon value in the next test, so it tells the
        // served logo from the fallback icon.
        await(20, () -> pixelOf(logo) == 0xfff57c00);
    }

    @Test
    public void alertWithoutLogoShowsTheAppIconAndCloses() {
        AlertActivity screen = alert(new Intent().putExtra("title", "T"));
        ImageView logo = (ImageView) screen.findViewById(R.id.icon);
        await(20, () -> pixelOf(logo) == 0xff1e6fd9);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alert_dialog_btn_cancel).getVisibility());
        screen.findViewById(R.id.alert_dialog_btn_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openingAnAdSendsItsClickAndDials() {
        // Type 1 is handled as an ad. OK dials the tel: landPage and sends a clickLog with
        // pushType=2 and the ad's ids.
        AlertActivity screen = alert(new Intent().putExtra("type", 1).putExtra("landPage", "tel:4008001234")
                .putExtra("adId", "7").putExtra("materId", "3").putExtra("weight", "1"));
        screen.findViewById(R.id.alert_dialog_btn_ok).performClick();
        assertTrue(screen.isFinishing());
        Intent dial = started(i -> Intent.ACTION_DIAL.equals(i.getAction()));
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());
        // The click is sent in the background after the screen finishes, so it is awaited rather
        // than read at once.
        await(20, () -> click() != null);
        String click = click();
        // The request text is the assert message, so a failure shows what was actually sent.
        assertTrue(click, click.contains("pushType=2") && click.contains("adId=7")
                && click.contains("materId=3") && click.contains("weight=1"));
    }

    @Test
    public void openingAnotherMessageShowsItsPageInMainActivity() {
        // Another type leaves the landPage to MainActivity with type 1, and sends no click.
        AlertActivity screen = alert(new Intent().putExtra("type", 5).putExtra("landPage", "http://hotel/p"));
        screen.findViewById(R.id.alert_dialog_btn_ok).performClick();
        Intent main = startedActivity(MainActivity.class);
        assertEquals(1, main.getIntExtra("type", 0));
        assertEquals("http://hotel/p", main.getStringExtra("url"));
        assertNull(click());
    }

    @Test
    public void aTappedNotificationSendsItsClickThenDialsOrBrowses() {
        Intent tap = new Intent(app, CallActivity.class).putExtra("landPage", "tel:4008001234").putExtra("adId", "7");
        // CallActivity finishes inside setup(). A tapped notification reports pushType=1, where
        // the alert's OK button reports 2.
        assertTrue(Robolectric.buildActivity(CallActivity.class, tap).setup().get().isFinishing());
        assertEquals(Uri.parse("tel:4008001234"), started(i -> Intent.ACTION_DIAL.equals(i.getAction())).getData());
        await(20, () -> click() != null);
        assertTrue(click().contains("pushType=1"));
        assertTrue(click().contains("adId=7"));

        // The same intent is reused with only the landPage changed. An http page opens with
        // ACTION_VIEW.
        tap.putExtra("landPage", "http://hotel/ad");
        Robolectric.buildActivity(CallActivity.class, tap).setup();
        assertEquals(Uri.parse("http://hotel/ad"), started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getData());

        tap.putExtra("landPage", "https://hotel/secure");
        Robolectric.buildActivity(CallActivity.class, tap).setup();
        // For https only the data is matched, whatever the action.
        assertTrue(started(i -> Uri.parse("https://hotel/secure").equals(i.getData())) != null);
    }
}
