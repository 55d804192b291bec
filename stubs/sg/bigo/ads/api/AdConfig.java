// Stand-in for the Bigo Ads SDK's initialization config.
package sg.bigo.ads.api;

/**
 * Only the app id reaches the config; age, gender and activated time set on the builder are
 * dropped, unlike the Bigo SDK, whose config carries them.
 */
public class AdConfig {
    private final String appId;

    private AdConfig(Builder builder) {
        this.appId = builder.appId;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;
        private int age = -1;
        private int gender = -1;
        private long activatedTime = -1;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAge(int age) {
            this.age = age;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setActivatedTime(long activatedTime) {
            this.activatedTime = activatedTime;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
