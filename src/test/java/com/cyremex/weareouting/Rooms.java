package com.cyremex.weareouting;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.model.JimGroup;

import java.util.List;

/** Live room tests' setup: rooms kept by the backend stand-in and the room lists' names. */
public final class Rooms {

    /** Adds a room of the token's user km kilometres east of the device (Places.deviceAt) through the stand-in; returns its id. */
    public static long add(String token, String name, double km) throws Exception {
        return TestSupport.call("/jim/addgroup", token, "groupName", name, "groupDescribe", name + "简介", "groupAvatar", "7",
                "lon", Places.lonEast(km), "lat", String.valueOf(Places.sentPosition()[1]), "city", "长沙").getLongValue("data");
    }

    /** Registers a user (password "pw") at the device's position, which his user info then holds. */
    public static void register(String account, String name) throws Exception {
        double[] at = Places.sentPosition();
        TestSupport.call("/mobilelogin/register", null, "account", account, "password", "pw", "name", name,
                "lon", String.valueOf(at[0]), "lat", String.valueOf(at[1]), "city", "长沙");
    }

    /** Names of the rooms a room list holds, in the order shown (none before it has its adapter). */
    public static List<String> names(RecyclerView list) {
        return TestSupport.items(list, JimGroup::getGroupName);
    }
}
