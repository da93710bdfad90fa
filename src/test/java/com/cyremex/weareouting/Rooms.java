package com.cyremex.weareouting;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.model.JimGroup;

import java.util.ArrayList;
import java.util.List;

/** Live room tests' setup: rooms kept by the backend stand-in and the room lists' names. */
public final class Rooms {

    /** Adds a room of the token's user km kilometres east of the device (Places.deviceAt) through the stand-in; returns its id. */
    public static long add(String token, String name, double km) throws Exception {
        double[] at = Places.sentPosition();
        String lon = String.valueOf(at[0] + km / (111.32 * Math.cos(Math.toRadians(at[1]))));
        return TestSupport.call("/jim/addgroup", token, "groupName", name, "groupDescribe", name + "简介", "groupAvatar", "7",
                "lon", lon, "lat", String.valueOf(at[1]), "city", "长沙").getLongValue("data");
    }

    /** Registers a user (password "pw") at the device's position, which his user info then holds. */
    public static void register(String account, String name) throws Exception {
        double[] at = Places.sentPosition();
        TestSupport.call("/mobilelogin/register", null, "account", account, "password", "pw", "name", name,
                "lon", String.valueOf(at[0]), "lat", String.valueOf(at[1]), "city", "长沙");
    }

    /** Names of the rooms a room list holds, in the order shown (none before it has its adapter). */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        if (list.getAdapter() != null)
            for (Object room : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) names.add(((JimGroup) room).getGroupName());
        return names;
    }
}
