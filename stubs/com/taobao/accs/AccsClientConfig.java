/*
 * Stand-in for the push service SDK (com.taobao.accs), which no registry serves and whose server can't be
 * had here. The client configuration and its builder.
 */
package com.taobao.accs;

public class AccsClientConfig {
    private String mAppKey;
    private String mAppSecret;
    private String mTag;
    private String mInappHost;
    private String mChannelHost;
    private String mAutoCode;
    private int mConfigEnv;
    private boolean mKeepAlive;

    public String getAppKey() {
        return mAppKey;
    }

    public static class Builder {
        private final AccsClientConfig mConfig = new AccsClientConfig();

        public Builder setAppKey(String appKey) {
            mConfig.mAppKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            mConfig.mAppSecret = appSecret;
            return this;
        }

        public Builder setConfigEnv(int env) {
            mConfig.mConfigEnv = env;
            return this;
        }

        public Builder setTag(String tag) {
            mConfig.mTag = tag;
            return this;
        }

        public Builder setInappHost(String host) {
            mConfig.mInappHost = host;
            return this;
        }

        public Builder setChannelHost(String host) {
            mConfig.mChannelHost = host;
            return this;
        }

        public Builder setAutoCode(String autoCode) {
            mConfig.mAutoCode = autoCode;
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            mConfig.mKeepAlive = keepAlive;
            return this;
        }

        public AccsClientConfig build() {
            return mConfig;
        }
    }
}
