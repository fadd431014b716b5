package com.jalroza.dragon104;

public class AppConfig {

    private static AppConfig instance;

    /**
     * The HTTP user agent both players send.
     */
    public String userAgent = "Dragon104/1.0 (Linux; Android)";

    public static AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }
}
