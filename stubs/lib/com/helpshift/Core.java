// Stand-in for the Helpshift SDK's com.helpshift.Core (in-app support): keeps the user's name and
// email for the support screens of com.helpshift.support.Support.
package com.helpshift;

public class Core {

    static String name = "";
    static String email = "";

    public static void setNameAndEmail(String name, String email) {
        Core.name = name == null ? "" : name;
        Core.email = email == null ? "" : email;
    }

    public static String getName() {
        return name;
    }
}
