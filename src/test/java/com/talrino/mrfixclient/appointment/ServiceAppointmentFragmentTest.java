/*
 * Opens the booking page for shop 1 with services 2 and 3 picked and checks what it shows: the
 * shop's name, score and hours, one name-and-price line per picked service, and the shop's past
 * reviews. Tapping order opens the booking dialog with one row per picked service.
 */
package com.talrino.mrfixclient.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.EvaluationInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ServiceAppointmentFragmentTest extends AppointmentTestCase {

    @Test
    public void bookingPageShowsTheShopThePickedServicesAndPastReviewsAndOrderOpensTheDialog() {
        FragmentContainerActivity booking = openBookingPage(openShopFromMap(1), 2, 3);

        assertEquals("车之家汽车服务中心(福田店)", text(booking, R.id.service_appointment_detial_shop_name));
        assertEquals("4.8", text(booking, R.id.service_appointment_detial_integral));
        // The opening and closing times show side by side with no separator, so the expected text
        // is the two joined.
        assertEquals("08:3018:00", text(booking, R.id.service_appointment_detial_business_time));
        LinearLayout picked = (LinearLayout) booking.findViewById(R.id.service_appointment_service_layout);
        assertEquals(2, picked.getChildCount());
        String shown = "";
        // Each picked line holds the service name in its first child and the price in its second.
        // They are joined as "name=price;" so one assertion checks both lines and their order.
        for (int i = 0; i < picked.getChildCount(); i++) {
            LinearLayout line = (LinearLayout) picked.getChildAt(i);
            shown += ((TextView) line.getChildAt(0)).getText() + "=" + ((TextView) line.getChildAt(1)).getText() + ";";
        }
        assertEquals("小保养=120;空调清洗=80;", shown);

        ListView reviews = waitForRows(booking, R.id.service_appointment_detial_listview, 4);
        assertEquals(4, reviews.getAdapter().getCount() - reviews.getHeaderViewsCount() - reviews.getFooterViewsCount());
        assertEquals("服务很好，速度快。", ((EvaluationInfo) reviews.getItemAtPosition(1)).getEvaluation());

        click(booking, R.id.bargain_price_detial_order_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView rows = (ListView) dialog.findViewById(R.id.service_appointment_dialog_listview);
        // The dialog list may carry a footer, so only the rows before it are counted; there is one
        // per picked service, two here.
        assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount());
    }
}
