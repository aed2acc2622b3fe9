/*
 * Checks the services page opened from a shop. Catalogue entries the shop prices are listed with
 * their price under a header for their parent, and unpriced entries are dropped. The install
 * button books the ticked services by starting the booking page with their ids and the shop id.
 * With nothing ticked it only shows a toast.
 */
package com.talrino.mrfixclient.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.ServiceInfoItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServiceItemsFragmentTest extends AppointmentTestCase {

    @Test
    public void theCatalogueIsMergedWithTheShopsPricesAndGroupedByParent() {
        FragmentContainerActivity services = openServices(openShopFromMap(1));
        // The merged list is built asynchronously, so the rows are read only once six are present.
        ListView list = waitForRows(services, R.id.service_items_fragment_listview, 6);

        // shop 1 prices services 2, 3, 4 (under 1) and 6 (under 5); 5's other child 7 is left out
        String[] rows = {"道路救援", "本地救援 ¥ 150", "保养维修", "轮胎更换 ¥ 300", "空调清洗 ¥ 80", "小保养 ¥ 120"};
        // The footer is left out of the count, so exactly the six expected rows must exist.
        assertEquals(rows.length, list.getAdapter().getCount() - list.getFooterViewsCount());
        for (int i = 0; i < rows.length; i++) {
            ServiceInfoItem item = (ServiceInfoItem) list.getItemAtPosition(i);
            // Parent rows, with pid 0, are headers that show only a title; child rows show their
            // name and price, joined by a space to match the expected strings.
            String shown = item.getPid() == 0
                    ? ((TextView) row(list, i).findViewById(R.id.service_items_header_title)).getText().toString()
                    : ((TextView) row(list, i).findViewById(R.id.service_items_listview_item_name)).getText()
                            + " " + ((TextView) row(list, i).findViewById(R.id.service_items_listview_item_price)).getText();
            assertEquals(rows[i], shown);
        }
    }

    @Test
    public void tickedServicesAreBookedAndNothingTickedOnlyToasts() {
        FragmentContainerActivity services = openServices(openShopFromMap(1));

        click(services, R.id.service_items_footer_install_button);
        // With nothing ticked, the tap must show exactly one toast and start nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(services).getNextStartedActivity());

        tick(services, 3, 2, 4);
        tick(services, 4);
        click(services, R.id.service_items_footer_install_button);
        Intent booking = shadowOf(services).getNextStartedActivity();
        assertEquals(ServiceAppointmentFragment.class.getName(), booking.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
        // After these tick calls the booking page must get service ids 2 and 3 only, comma-joined,
        // together with shop 1.
        assertEquals("2,3", booking.getStringExtra("service_ids"));
        assertEquals(1, booking.getIntExtra("shop_id", 0));
    }
}
