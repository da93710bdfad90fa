package com.cyremex.weareouting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.model.Essay;

import java.util.ArrayList;
import java.util.List;

/** Post tests' setup: posts kept by the backend stand-in, and what the post lists show. */
public final class Essays {

    /** Publishes a post through the stand-in as EssayPublishActivity sends it (files "id1,id2,", farmId 0 = none); returns its id. */
    public static long addEssay(String token, String content, int contentType, String files, long farmId) throws Exception {
        return TestSupport.call("/mobile/essay/essayadd", token, "content", content, "watchtype", "0", "contentType",
                String.valueOf(contentType), "file", files, "farmId", farmId == 0 ? "" : String.valueOf(farmId)).getLongValue("data");
    }

    /** The contents of the posts a list shows, in order (none before it has its adapter). */
    public static List<String> contents(RecyclerView list) {
        List<String> out = new ArrayList<>();
        if (list.getAdapter() != null)
            for (Object essay : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) out.add(((Essay) essay).getContent());
        return out;
    }

    /** The intent of the screen the activity started last, after checking it is of that class. */
    public static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The row of a laid-out list that shows the post with that content. */
    public static View row(RecyclerView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (TestSupport.findText(list.getChildAt(i), content) != null) return list.getChildAt(i);
        throw new AssertionError("no row " + content);
    }
}
