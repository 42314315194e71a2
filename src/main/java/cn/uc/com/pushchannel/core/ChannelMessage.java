/*
 * Holds one push message as its channel delivered it, made through Builder. The channel name is
 * fixed when the builder is made, and the message id, task id and body stay null until their
 * setters run.
 */
package cn.uc.com.pushchannel.core;

/**
 * One message as a push channel delivered it.
 */
public class ChannelMessage {
    private final String mChannelName;
    private String mTbMsgId;
    private String mTbTaskId;
    private String mMsgBody;

    private ChannelMessage(String channelName) {
        mChannelName = channelName;
    }

    public static Builder newBuilder(String channelName) {
        return new Builder(channelName);
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getTbMsgId() {
        return mTbMsgId;
    }

    public String getTbTaskId() {
        return mTbTaskId;
    }

    public String getMsgBody() {
        return mMsgBody;
    }

    @Override
    public String toString() {
        // Fields that were never set print as null.
        return "[channel:" + mChannelName + ", msgId:" + mTbMsgId + ", taskId:" + mTbTaskId + ", body:" + mMsgBody + "]";
    }

    /**
     * Writes straight into a single message, so create returns the same instance on every call and
     * a setter called after create still changes that message.
     */
    public static class Builder {
        private final ChannelMessage mMessage;

        private Builder(String channelName) {
            mMessage = new ChannelMessage(channelName);
        }

        public Builder setTbMsgId(String msgId) {
            mMessage.mTbMsgId = msgId;
            return this;
        }

        public Builder setTbTaskId(String taskId) {
            mMessage.mTbTaskId = taskId;
            return this;
        }

        public Builder setMsgBody(String body) {
            mMessage.mMsgBody = body;
            return this;
        }

        public ChannelMessage create() {
            return mMessage;
        }
    }
}
