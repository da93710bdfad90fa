package com.cyremex.weareouting.fragment;

import android.os.Bundle;

/**
 * Product comments tab of MerdiseDetailActivity: the paged comment list of TaskAuditFragment
 * (FarmHttpRequest.getCommentList, CommentAdapter), for the product id.
 */
public class CommentFragment extends TaskAuditFragment {

    public static CommentFragment newInstance(String pid) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        // The key TaskAuditFragment reads its object id from.
        args.putString("oid", pid);
        fragment.setArguments(args);
        return fragment;
    }
}
