/*
 * Holds the addresses of help pages and server endpoints plus the JSON keys used for startup
 * content. Server endpoints are built by appending paths to baseUrl. The defaults apply to every
 * locale except one containing zh_CN, for which applyLocale swaps in other pages and keys.
 */
package com.qx.gamingroom.config;

public class UrlConfig {
    public static String qqGroupQrUrl = "https://files.example/qr_code_product%20_exchange_qq_group.jpg";
    public static String publicAccountQrUrl = "https://files.example/App_%E5%85%AC%E4%BC%97%E5%8F%B7.jpg";


    public static String faqUrl = "https://files.example/gamepad/%E5%B8%B8%E8%A7%81%E9%97%AE%E9%A2%98_en.html";
    public static String feedbackSurveyUrl = "https://wj.qq.com/s2/7556287/0fa4";
    public static String userAgreementUrl = "https://files.example/App%E7%94%A8%E6%88%B7%E6%9C%8D%E5%8A%A1%E5%8D%8F%E8%AE%AE_en.html";
    public static String privacyPolicyUrl = "https://files.example/App%E7%94%A8%E6%88%B7%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96_en.html";

    /**
     * The qx.baseUrl system property overrides this base; without it the built-in default is used.
     */
    public static String baseUrl = System.getProperty("qx.baseUrl", "http://test.server.example/shootingplus/");

    public static String splashUrlKey = "eng_splash_url";
    public static String contentKey = "english_content";
    /**
     * These endpoint strings are concatenated once when the class initializes, so a later change
     * to baseUrl, including the one in applyLocale, does not reach them.
     */
    public static String gameListUrl = baseUrl + "open/games/getGameList";
    private static String gamePresetUrl = baseUrl + "open/games/getGamePreset?platform=1&type=";
    public static String errorLogUrl = baseUrl + "open/log/addAndroidErroLog";
    public static final String uploadUrl = baseUrl + "open/upload/upload";
    public static final String addGamePresetUrl = baseUrl + "open/games/addGamePreset";
    public static String extensionImagesUrl = baseUrl + "open/extension/getImages";
    public static String extensionProUrl = baseUrl + "open/extension/getPro";
    public static String appVersionUrl = baseUrl + "open/games/getAppVersionInfo?type=0&ispublic=0&apptype=1&channel=aospGoogle&versionCode=3190";
    public static String androidInitUrl = baseUrl + "open/extension/getAppAndroidInit";
    public static String serverUpInfoUrl = baseUrl + "open/games/getServerUpInfo";
    public static String serverUpInfoDetailUrl = baseUrl + "open/games/getServerUpInfo?type=0&ispublic=0&apptype=1";

    /**
     * Appends the type right after the trailing type= of the preset endpoint, then the resolution
     * and fixed package and version parameters. For example, type 2 and resolution 1080x2400 yield
     * ...type=2&resolution=1080x2400&pkgName=.... The resolution is inserted without URL encoding.
     */
    public static String buildPresetUrl(int type, String resolution) {
        return gamePresetUrl + type + "&resolution=" + resolution + "&pkgName=com.qx.gamingroom&versionCode=3190";
    }

    /**
     * This is a substring match, so a locale string such as zh_CN_#Hans also qualifies, and
     * current must not be null. Any other locale leaves every field as it is, so the method never
     * restores the defaults after an earlier switch.
     */
    public static void applyLocale(String current) {
        if (current.contains("zh_CN")) {
            UrlConfig.faqUrl = "http://test.server.example/faq/faq.html";
            UrlConfig.feedbackSurveyUrl = "https://wj.qq.com/s2/7280324/b9f1/";
            UrlConfig.userAgreementUrl = "https://files.example/App%E7%94%A8%E6%88%B7%E6%9C%8D%E5%8A%A1%E5%8D%8F%E8%AE%AE.html";
            UrlConfig.privacyPolicyUrl = "https://files.example/App%E7%94%A8%E6%88%B7%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html";
            UrlConfig.baseUrl = "http://test.server.example/shootingplus/";
            UrlConfig.splashUrlKey = "splash_url";
            UrlConfig.contentKey ="content";
        }
    }
}
