package com.cyremex.weareouting.fragment;

/**
 * Product comments tab of MerdiseDetailActivity: the paged comment list of TaskAuditFragment
 * (FarmHttpRequest.getCommentList, CommentAdapter); its inherited newInstance(pid) takes the
 * product id.
 */
public class CommentFragment extends TaskAuditFragment {
}
