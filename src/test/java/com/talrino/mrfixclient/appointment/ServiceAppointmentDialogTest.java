/*
 * Checks the booking dialog opened from the booking page. Each service row has add and reduce
 * buttons and a price of unit price times quantity, and the quantity never drops below one. Dates
 * can be picked only from today to three months on. The morning and afternoon slot labels show how
 * many bookings each slot already has. Committing sends the services, quantities, date and slot to
 * the server and opens payment with the created order, also when the page is gone by the time the
 * answer arrives. The helpers read the dialog's own views, since the dialog is not part of the
 * activity's view tree.
 */
package com.talrino.mrfixclient.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.personal_center.OrderPayFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class ServiceAppointmentDialogTest extends AppointmentTestCase {

    private Dialog openDialog(FragmentContainerActivity booking) {
        click(booking, R.id.bargain_price_detial_order_button);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The slot counts arrive asynchronously; the morning label ending with the count suffix
        // shows they have been filled in, so callers get a dialog ready to use.
        waitUntil(() -> text(dialog, R.id.bargain_price_appointment_dialog_am_num).endsWith("人预约"));
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void clickRow(Dialog dialog, int row, int buttonId) {
        ListView rows = (ListView) dialog.findViewById(R.id.service_appointment_dialog_listview);
        row(rows, row).findViewById(buttonId).performClick();
        // idle() runs pending work after the click so that the row reads the new quantity and
        // price.
        idle();
    }

    private static String rowText(Dialog dialog, int row, int viewId) {
        ListView rows = (ListView) dialog.findViewById(R.id.service_appointment_dialog_listview);
        return ((TextView) row(rows, row).findViewById(viewId)).getText().toString();
    }

    /** Taps the date and picks the day in the picker; returns the picker. */
    private static DatePickerDialog pickDate(Dialog dialog, Calendar day) {
        dialog.findViewById(R.id.bargain_price_appointment_dialog_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // With no day given, the picker is left open and untouched, so its limits can be
        // inspected.
        if (day != null) {
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return picker;
    }

    @Test
    public void bookingSendsTheServicesQuantitiesDateAndSlotAndOpensPaymentWithTheOrder() {
        FragmentContainerActivity booking = openBookingPage(openShopFromMap(1), 2, 3);
        Dialog dialog = openDialog(booking);
        assertEquals("0人预约", text(dialog, R.id.bargain_price_appointment_dialog_pm_num));

        // Two adds and one reduce leave the first service at 2, so its price is 2 × 120 = 240.
        clickRow(dialog, 0, R.id.service_appointment_dialog_add);
        clickRow(dialog, 0, R.id.service_appointment_dialog_add);
        clickRow(dialog, 0, R.id.service_appointment_dialog_reduce);
        assertEquals("2", rowText(dialog, 0, R.id.service_appointment_dialog_service_num));
        assertEquals("¥ 240", rowText(dialog, 0, R.id.service_appointment_dialog_service_price));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 7);
        // %tF formats the day as year-month-day, the form the order and the server are expected to
        // keep, while the dialog shows it as "month — day".
        String date = String.format(Locale.ROOT, "%tF", day);
        pickDate(dialog, day);
        assertEquals(String.format(Locale.ROOT, "%tm — %td", day, day), text(dialog, R.id.bargain_price_appointment_dialog_date));
        // The afternoon button chooses slot 2, which both the order passed to payment and the
        // stored order must carry as reserve_time.
        dialog.findViewById(R.id.bargain_price_appointment_dialog_pm_button).performClick();
        dialog.findViewById(R.id.bargain_price_appointment_dialog_commit_button).performClick();

        waitUntil(() -> shadowOf(booking).peekNextStartedActivity() != null);
        Intent payment = shadowOf(booking).getNextStartedActivity();
        assertEquals(OrderPayFragment.class.getName(), payment.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
        PersonalCenterOrder order = (PersonalCenterOrder) payment.getSerializableExtra("order_detail");
        assertEquals("212", order.getId());
        assertEquals(date, order.getReserve_date());
        assertEquals(2, order.getReserve_time());

        JsonNode kept = api("/Api/Order/getInfo?order_id=212");
        assertEquals(0, kept.path("status").asInt());
        assertEquals(1, kept.path("type").asInt());
        assertEquals(date, kept.path("reserve_date").asText());
        assertEquals(2, kept.path("reserve_time").asInt());
        // Goods 2 and 3 were booked with quantities 2 and 1, so the first two stored items must
        // read "2x2" and "3x1".
        assertEquals("2x2 3x1 ", kept.path("items").get(0).path("good_id").asText() + "x" + kept.path("items").get(0).path("count").asText()
                + " " + kept.path("items").get(1).path("good_id").asText() + "x" + kept.path("items").get(1).path("count").asText() + " ");
        assertEquals(order.getItems().size(), 2);

        // the slot now counts the booking for that day
        Dialog again = openDialog(booking);
        pickDate(again, day);
        // The new count comes from the server for the picked day, so the test waits for it; the
        // afternoon label rises from 0 to 1 and the morning label stays at 0.
        waitUntil(() -> text(again, R.id.bargain_price_appointment_dialog_pm_num).equals("1人预约"));
        assertEquals("0人预约", text(again, R.id.bargain_price_appointment_dialog_am_num));
    }

    @Test
    public void theDialogClosedBeforeItsSlotCountsComeLeavesThePageWorking() {
        FragmentContainerActivity booking = openBookingPage(openShopFromMap(1), 2);
        // The replies are held until the dialog is cancelled. The late slot counts then land on a
        // closed dialog, and a fresh dialog must still open and fill in.
        CountDownLatch answers = holdRequests();
        click(booking, R.id.bargain_price_detial_order_button);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        answers.countDown();
        waitForAnswers();
        assertTrue(openDialog(booking).isShowing());
    }

    @Test
    public void anOrderAnsweredAfterTheBookingPageIsGoneIsKept() {
        FragmentContainerActivity booking = openBookingPage(openShopFromMap(1), 2);
        Dialog dialog = openDialog(booking);
        // The commit is tapped with no date picked and the page is left before the answer comes;
        // the stored order must still exist, with today as its date.
        actThenLeave(booking, () -> dialog.findViewById(R.id.bargain_price_appointment_dialog_commit_button).performClick());
        assertEquals(String.format(Locale.ROOT, "%tF", Calendar.getInstance()), api("/Api/Order/getInfo?order_id=212").path("reserve_date").asText());
    }

    @Test
    public void aQuantityNeverDropsBelowOne() {
        Dialog dialog = openDialog(openBookingPage(openShopFromMap(1), 2, 3));
        // Reducing a service already at 1 keeps it at 1, keeps its price at 1 × 80 = 80, and shows
        // a toast instead.
        clickRow(dialog, 1, R.id.service_appointment_dialog_reduce);
        assertEquals("1", rowText(dialog, 1, R.id.service_appointment_dialog_service_num));
        assertEquals("¥ 80", rowText(dialog, 1, R.id.service_appointment_dialog_service_price));
        assertEquals("预约数量不能少于1", lastToast());
    }

    @Test
    public void theDateCanBeFromTodayToTheSameDayThreeMonthsOn() {
        Dialog dialog = openDialog(openBookingPage(openShopFromMap(1), 2));
        DatePickerDialog picker = pickDate(dialog, null);

        // The expected minimum is today at midnight, so the picker's lower limit must carry no
        // time of day.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        assertEquals(today.getTimeInMillis(), picker.getDatePicker().getMinDate());
        Calendar last = (Calendar) today.clone();
        // Setting the month three higher lets Calendar roll over the year, so November becomes
        // February of the next year. A day that month lacks spills into the month after.
        last.set(Calendar.MONTH, last.get(Calendar.MONTH) + 3);
        assertEquals(last.getTimeInMillis(), picker.getDatePicker().getMaxDate());
    }
}
