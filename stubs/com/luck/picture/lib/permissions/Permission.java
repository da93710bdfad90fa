// Stand-in for PictureSelector's RxPermissions Permission (not in the served v2.7.3), written from this app's calls.
package com.luck.picture.lib.permissions;

public class Permission {

    public final boolean granted;

    public Permission(boolean granted) {
        this.granted = granted;
    }
}
