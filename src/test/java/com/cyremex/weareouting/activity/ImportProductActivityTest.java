/*
 * Tests importing a product from a link into a chosen place of the logged-in user. Two places are
 * seeded, the form is opened directly and waits for pending calls before the place chooser is
 * used. A Taobao link is refused with a toast, while a Tmall link closes the form and stores a
 * product tied to the chosen place.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.MainTabs.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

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

/** The older version's product import: a Tmall link for my place; a link of the other shop is refused. */
@RunWith(RobolectricTestRunner.class)
public class ImportProductActivityTest {
    @Test
    public void aTmallLinkBecomesAProductOfTheChosenPlace() throws Exception {
        BackendServer server = backend();
        deviceAt();
        String token = user("13800000151");
        addPlace(token, "粉店", "餐饮美食", null, 2);
        long place = addPlace(token, "湘江小馆", "餐饮美食", null, 1);
        ImportProductActivity form = Robolectric.buildActivity(ImportProductActivity.class,
                ImportProductActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The place chooser is only used after pending calls finish.
        waitFor(() -> !callsPending());
        form.findViewById(R.id.layselectpro).performClick();
        // Item 1 is expected to be the place added second, since the product ends up tied to that
        // place's id and name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // This state shows the Tmall example as the link field's hint.
        form.findViewById(R.id.select_state2).performClick();
        assertEquals("范例:https://detail.tmall.com/xxx...", ((EditText) form.findViewById(R.id.pro_url)).getHint().toString());
        type(form, R.id.pro_url, "https://item.taobao.com/item.htm?id=6001");
        form.findViewById(R.id.butInportProduct).performClick();
        // A link from another shop is refused and the form stays open.
        assertEquals("输入URL不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        type(form, R.id.pro_url, "https://detail.tmall.com/item.htm?id=6002");
        form.findViewById(R.id.butInportProduct).performClick();
        waitFor(form::isFinishing);
        assertEquals("成功导入商品", ShadowToast.getTextOfLatestToast());
        JSONObject product = server.store().first("products", p -> p.getLongValue("framId") == place);
        // The product name ends with the id from the link, and the description keeps the full
        // link.
        assertEquals("天猫商品6002", product.getString("proName"));
        assertEquals("https://detail.tmall.com/item.htm?id=6002", product.getString("proDescribe"));
        assertEquals("湘江小馆", product.getString("framName"));
    }
}
