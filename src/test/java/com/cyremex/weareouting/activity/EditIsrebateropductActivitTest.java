/*
 * Tests the resale edit form. One user's product is added as a resale by a second user who owns
 * two places, and the form opens with the product's id and the resale's id. The test picks a place
 * in the form's dialog and saves, then checks that the stored resale carries that place's id and
 * city and that the form shows the place when reopened. Finally the resale is deleted on the
 * server while a form still holds it, and saving keeps that form open with a failure toast.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.MainTabs.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.addProduct;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The older version's resale form (from my resale's row in the shop): it moves the resale to one of my places. */
@RunWith(RobolectricTestRunner.class)
public class EditIsrebateropductActivitTest {
    /**
     * Waits for every pending call, so the name and place fields are loaded before the caller
     * reads them.
     */
    private static EditIsrebateropductActivit open(long pid, long did) throws Exception {
        EditIsrebateropductActivit form = Robolectric.buildActivity(EditIsrebateropductActivit.class,
                EditIsrebateropductActivit.createIntent(RuntimeEnvironment.getApplication(), pid, did)).setup().get();
        waitFor(() -> !callsPending());
        return form;
    }

    @Test
    public void myResaleIsMovedToMyPlaceAndAGoneOneIsNotSaved() throws Exception {
        BackendServer server = backend();
        deviceAt();
        String other = user("13800000155");
        String token = user("13800000154");
        addPlace(token, "粉店", "餐饮美食", null, 2);
        // The place added second is the one dialog row 1 picks, as the framId check below shows.
        long place = addPlace(token, "湘江小馆", "餐饮美食", null, 1);
        long bacon = addProduct(other, "腊肉", "60", "5", 0, 1, "");
        // The add call returns the new resale's id in its data field; the form needs both this id
        // and the original product's id.
        long resale = call("/mobile/product/isrebatepproductadd?pid=" + bacon, token).getLongValue("data");

        EditIsrebateropductActivit form = open(bacon, resale);
        assertEquals("腊肉", text(form, R.id.etproName));
        // A new resale has no place yet, so the place field starts empty.
        assertEquals("", text(form, R.id.tvFarmName));
        form.findViewById(R.id.layselectfarm).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        form.findViewById(R.id.butEditIsrebateProduct).performClick();
        waitFor(form::isFinishing);
        assertEquals("成功修改商品信息", ShadowToast.getTextOfLatestToast());
        JSONObject kept = server.store().get("products", resale);
        assertEquals(place, kept.getLongValue("framId"));
        assertEquals("长沙", kept.getString("city"));
        // Reopening proves the place is read back from the server, not kept on the closed screen.
        assertEquals("湘江小馆", text(open(bacon, resale), R.id.tvFarmName));

        EditIsrebateropductActivit again = open(bacon, resale);
        // The deletion comes after this form has loaded, so its save targets a resale that no
        // longer exists.
        call("/mobile/product/isrebatepproductdel?pid=" + resale, token);
        again.findViewById(R.id.butEditIsrebateProduct).performClick();
        waitFor(() -> "修改商品失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
