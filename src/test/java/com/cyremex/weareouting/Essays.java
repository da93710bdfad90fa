package com.cyremex.weareouting;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.model.Essay;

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
        return TestSupport.items(list, Essay::getContent);
    }

    /** The row of a laid-out list that shows the post with that content. */
    public static View row(RecyclerView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (TestSupport.findText(list.getChildAt(i), content) != null) return list.getChildAt(i);
        throw new AssertionError("no row " + content);
    }
}
