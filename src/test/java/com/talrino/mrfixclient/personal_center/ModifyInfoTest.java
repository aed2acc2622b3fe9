/*
 * Edits a user's car from the personal centre. A new user with no car makes the centre open
 * ModifyInfoFragment. There the plate is set on CarNumFragment and the model on
 * CarClassifyFragment, by tapping a brand and then a model. Each picker's result is returned to
 * the info screen before saving. After saving, the centre, the stored UserInfo and the server's
 * login answer must agree on the new car. Two more tests cover an empty plate being refused and a
 * failed brand load showing the failure image.
 */
package com.talrino.mrfixclient.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.CarClassifyModel;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.personal_center.register.CarClassifyFragment;
import com.talrino.mrfixclient.personal_center.register.CarNumFragment;

import org.junit.Test;

public class ModifyInfoTest extends PersonalCenterCase {

    @Test
    public void aUserWithNoCarSetsPlateAndModelAndTheCentreShowsThem() {
        // The new user has no plate or model, which is why the centre asks for ModifyInfoFragment.
        UserInfo user = newUserLoggedIn("13712345678");
        MainActivity activity = openPersonalTab();
        Request infoRequest = requested(activity, ModifyInfoFragment.class);
        FragmentContainerActivity info = openNext(activity);

        click(info, R.id.modify_info_plate);
        Request plateRequest = requested(info, CarNumFragment.class);
        FragmentContainerActivity plate = openNext(info);
        ((Spinner) plate.findViewById(R.id.spinner_province)).setSelection(17);
        ((Spinner) plate.findViewById(R.id.spinner_zimu)).setSelection(1);
        type(plate, R.id.edit_carnum, "88888");
        // The spinner positions and the typed digits together make the plate checked below.
        click(plate, R.id.carnum_save);
        // returnResult hands the plate screen's result to the info screen, which then shows the
        // whole plate.
        returnResult(info, plateRequest, plate);
        assertEquals("粤B88888", text(info, R.id.modify_info_plate));

        click(info, R.id.modify_info_model);
        Request modelRequest = requested(info, CarClassifyFragment.class);
        FragmentContainerActivity model = openNext(info);
        ListView brands = (ListView) model.findViewById(R.id.car_classify_listview);
        waitUntil(() -> brands.getAdapter() != null);
        tapRow(brands, indexOf(brands, "本田"));
        ListView models = (ListView) model.findViewById(R.id.car_classify2_listview);
        tapRow(models, indexOf(models, "2.0L 舒适版"));
        // Tapping a model finishes the picker at once, with no save step.
        assertTrue(model.isFinishing());
        returnResult(info, modelRequest, model);
        // The info screen joins the brand name and the model name with a space.
        assertEquals("本田 2.0L 舒适版", text(info, R.id.modify_info_model));

        clickUntilFinished(info, R.id.modify_info_save);
        // Saving finishes with result code 8, which returnToMain passes back to the centre.
        assertEquals(8, shadowOf(info).getResultCode());
        returnToMain(infoRequest, info);
        assertEquals("粤B88888", text(activity, R.id.personal_car_num));
        assertEquals("13712345678", text(activity, R.id.personal_phoneNum));
        UserInfo saved = (UserInfo) AppValueStore.getValue("app_value_user_info");
        // The stored user holds ids rather than names, 103 and 304 for the picks, and the brand
        // image path ends with the brand id.
        assertEquals("103", saved.getBrand());
        assertEquals("304", saved.getModels());
        assertTrue(saved.getBrand_img().endsWith("brand_103.png"));
        // Logging in through the API reads the user back as the server holds it, so the plate and
        // the model name are checked on the server side too.
        JsonNode onServer = api("/api/Client/login?phone=13712345678&password=abcdef").path("list");
        assertEquals("粤B88888", onServer.path("plate_no").asText());
        assertEquals("2.0L 舒适版", onServer.path("models_name").asText());
        assertNull("the centre asks for the car again", shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void anEmptyPlateIsRefused() {
        FragmentContainerActivity plate = startFragment(CarNumFragment.class, null);
        click(plate, R.id.carnum_save);
        assertEquals("车牌号码不能为空", lastToast());
        // The refused save leaves the plate screen open.
        assertFalse(plate.isFinishing());
    }

    @Test
    public void brandsTheServerFailsToGiveShowTheFailure() {
        server.stop();
        FragmentContainerActivity model = startFragment(CarClassifyFragment.class, null);
        // Waiting for answers lets the failed brand request finish before the failure image is
        // checked.
        waitForAnswers();
        assertEquals(View.VISIBLE, model.findViewById(R.id.loading_failed_imageview).getVisibility());
    }

    /**
     * Returns the first row whose CarClassifyModel name matches; it serves both the brand list and
     * the model list, and an unknown name fails the test.
     */
    static int indexOf(ListView list, String name) {
        for (int i = 0; i < rows(list).getCount(); i++) {
            if (name.equals(((CarClassifyModel) rows(list).getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
