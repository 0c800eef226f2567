/*
 * Singleton that loads the asset app_config.properties once and exposes it as a Properties object.
 * Keys lists the property names that other classes read, such as BasicAppInfo. If loading fails,
 * the error is printed and the app keeps an empty or partly filled Properties, so missing keys
 * later read as null.
 */
package io.influx.library.basic;

import io.influx.library.utils.FileUtils;

import java.util.Properties;

public class BasicAppConfig {

    public class Keys {
        public static final String app_name = "app_name";
        public static final String app_package_name = "app_package_name";
        public static final String app_version_code = "app_version_code";
        public static final String app_version_name = "app_version_name";
        public static final String app_channel = "app_channel";
        public static final String app_url_scheme = "app_url_scheme";
        public static final String basic_server_url = "basic_server_url";
        public static final String app_server_url = "app_server_url";
        public static final String flurry_api_key = "flurry_api_key";
        public static final String app_main_activity = "app_main_activity";
        public static final String app_default_browser_content = "app_default_browser_content";
        public static final String open_log = "open_log";
        public static final String app_url_activities = "app_url_activities";
    }

    private volatile static BasicAppConfig instance = null;// 单例工具类

    private Properties properties = new Properties();

    private BasicAppConfig() {
    }

    /**
     * synchronized ensures the file is read only once, even if several threads call this at the
     * same time.
     */
    public static synchronized BasicAppConfig getInstance() {

        if (instance == null) {

            // The file is loaded into a local object and only then assigned, so the instance never
            // holds a Properties object other than this one.
            final Properties prop = new Properties();
            try {
                prop.load(FileUtils.loadFileFromAsset("app_config.properties"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            instance = new BasicAppConfig();
            instance.properties = prop;
        }
        return instance;
    }

    public Properties getProperties() {
        return properties;
    }
}
