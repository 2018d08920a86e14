// Stand-in for the Citrus payments SDK Config: keeps the environment and the merchant's sign-up
// and sign-in keys that the app sets.
package com.citrus.mobile;

public class Config {

    static String env;
    static String signupId;
    static String signupSecret;
    static String signinId;
    static String signinSecret;

    public static void setEnv(String env) {
        Config.env = env;
    }

    public static void setupSignupId(String id) {
        signupId = id;
    }

    public static void setupSignupSecret(String secret) {
        signupSecret = secret;
    }

    public static void setSigninId(String id) {
        signinId = id;
    }

    public static void setSigninSecret(String secret) {
        signinSecret = secret;
    }
}
