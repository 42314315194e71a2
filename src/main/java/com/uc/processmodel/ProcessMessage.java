/*
 * Carries one cross-process message: a packed int id, an optional content Bundle, and sender and
 * receiver descriptors. Messages are made only by the static obtain factories or by fromBundle,
 * and all of them go through obtainMessage. They travel between processes as Bundles through
 * toBundle and fromBundle. The int id packs the business category in bits 31..18, the type flag in
 * bits 17..16 and the message number in bits 15..0, and getType, getBusinessCategory and getId
 * mask or shift these back apart. The library's own entries, the sending service class and a list
 * of target service names, sit in the same content Bundle as caller data.
 */
package com.uc.processmodel;

import android.os.Bundle;

import com.uc.processmodel.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 跨进程消息实体类
 * <p>支持定义和被处理方约定的business-category字段
 */
public class ProcessMessage implements Serializable {

    private static final long serialVersionUID = 4877985159299173360L;
    private static final String KEY_TO = "to";
    private static final String KEY_FROM = "from";
    private static final String KEY_ID = "id";
    private static final String KEY_CONTENT = "content";
    /**
     * The library's own content keys start with this prefix, which keeps them apart from the keys
     * that callers put into the same content Bundle.
     */
    private static final String CONTENT_KEY_PREFIX = "@-@_";
    private static final String CONTENT_KEY_FROM_SERVICE = CONTENT_KEY_PREFIX + "from_service";
    private static final String CONTENT_KEY_SERVICE_FILTER = CONTENT_KEY_PREFIX + "service_filter";
    /**
     * This shift places the category above the two type bits; a category of 0x3fff shifted by 18
     * fills bits 31..18 exactly.
     */
    private static final int BUSINESS_CATEGORY_OFFSET = 18;

    /**
     * MESSAGE ID, |31~18:业务分类|17->16:类型|15->0:消息号|
     */
    private int mId;
    /**
     * Created on demand by getContent and the put methods and may otherwise stay null, in which
     * case getFromBusinessService and getServiceFilter return null.
     */
    private Bundle mContent;
    private ProcessDescriptor mSrcProcess;
    private ProcessDescriptor mDestProcess;

    /* 特殊类型消息ID */
    public static final short MESSAGE_EMPTY = 100;
    /**
     * These are message numbers for the low 16 bits of system messages; handlers such as
     * ResidentAlarmService switch on them through getId.
     */
    public static final short MESSAGE_REGISTER_BROADCAST = 101;
    public static final short MESSAGE_UNREGISTER_BROADCAST = 102;
    public static final short MESSAGE_REGISTER_ALARM       = 201;
    public static final short MESSAGE_UNREGISTER_ALARM     = 202;
    public static final short MESSAGE_ON_RECEIVED_BROADCAST = 301;
    public static final short MESSAGE_ON_ALARM_COME         = 302;
    public static final short MESSAGE_BIND_DEATH_RECIPIENT  = 401;
    public static final short MESSAGE_REPLY_CLOSE           = 400;

    /**
     * These are the two type flags that getType reads back: bit 16 marks a business message and
     * bit 17 a system message.
     */
    public static final int MESSAGE_TYPE_BUSINESS = 0x1 << 16;
    public static final int MESSAGE_TYPE_SYSTEM   = 0x01 << 17;

    /**
     * 生成一个MESSAGE，之后再填内容
     */
    private static ProcessMessage obtainMessage(int type, short id) {
        // OR-ing merges the type bits, plus any category bits, with the message number, which is
        // expected to fit in the low 16 bits.
        return new ProcessMessage(type | id);
    }

    /**
     * 构建一条业务消息
     *
     * @param id     业务消息号
     * @param from   消息的发送又，告诉接受受从什么地方发来了消息，通常可以将此字段的对象原样返回，以便发送方处理
     * @param to     收消息的一方
     */
    public static ProcessMessage obtainBusinessMessage(short id, ProcessDescriptor from, ProcessDescriptor to) {
        ProcessMessage message = obtainMessage(MESSAGE_TYPE_BUSINESS, id);
        message.mSrcProcess = from;
        message.mDestProcess = to;
        return message;
    }

    /**
     * 构建一条可以被定制的业务消息
     *
     * @param category 自定义分类
     */
    public static ProcessMessage obtainBusinessMessage(int category, short id,
                                                       ProcessDescriptor from,
                                                       ProcessDescriptor to) {
        if (!Utils.isBusinessCategoryValid(category)) {
            throw new IllegalArgumentException("category的取值范围是[0x01, 0x3fff], 当前值为：" + category);
        }
        // Example: category 3 and id 5 give type 0x10000 | 0xC0000 = 0xD0000 and mId 0xD0005, from
        // which getType returns 0x10000, getBusinessCategory returns 3 and getId returns 5.
        int type = MESSAGE_TYPE_BUSINESS | (category << BUSINESS_CATEGORY_OFFSET);
        ProcessMessage message = obtainMessage(type, id);
        message.mSrcProcess = from;
        message.mDestProcess = to;
        return message;
    }

    /**
     * 构建一条系统消息
     *
     * @param id   业务消息号
     * @param from 消息的发送类似与业务消息里面的from
     * @param to   消息的接受类似于业务消息里面的to
     */
    public static ProcessMessage obtainSystemMessage(short id, ProcessDescriptor from, ProcessDescriptor to) {
        ProcessMessage message = obtainMessage(MESSAGE_TYPE_SYSTEM, id);
        message.mSrcProcess = from;
        message.mDestProcess = to;
        return message;
    }

    /**
     * 从bundle构造一条消息
     */
    public static ProcessMessage fromBundle(Bundle bundle) {
        // The class loader must be set before the Serializable descriptors and the nested content
        // are read, so that their classes resolve when the Bundle is unparcelled.
        bundle.setClassLoader(ProcessMessage.class.getClassLoader());
        int id = bundle.getInt(KEY_ID);
        // The category and type bits are kept as the type and the low 16 bits as the number, so
        // obtainMessage rebuilds the same mId that toBundle wrote.
        int type = id & 0xffff0000;
        ProcessMessage message = ProcessMessage.obtainMessage(type, (short) (0x0000ffff & id));
        message.mContent = bundle.getBundle(KEY_CONTENT);
        message.mSrcProcess = (ProcessDescriptor) bundle.getSerializable(KEY_FROM);
        message.mDestProcess = (ProcessDescriptor) bundle.getSerializable(KEY_TO);
        return message;
    }

    /**
     * constructor is private, used only inside this class
     */
    private ProcessMessage(int id) {
        this.mId = id;
    }

    /**
     * 获取消息类型
     */
    public int getType() {
        // Masks bits 17..16, so for factory-built messages the result equals MESSAGE_TYPE_BUSINESS
        // or MESSAGE_TYPE_SYSTEM.
        return mId & 0x00030000;
    }

    /**
     * 获取业务分类
     */
    public int getBusinessCategory() {
        // The unsigned shift drops the type and number bits; system messages and the uncategorized
        // business factory give 0.
        return (mId >>> BUSINESS_CATEGORY_OFFSET);
    }

    /**
     * 获取消息号
     */
    public short getId() {
        return (short) (mId & 0x0000ffff);
    }

    /**
     * 获取消息的发送方
     */
    public ProcessDescriptor getFrom() {
        return mSrcProcess;
    }

    /**
     * 获取消息的接收方
     */
    public ProcessDescriptor getTo() {
        return mDestProcess;
    }

    /**
     * 获取消息正文
     */
    public Bundle getContent() {
        // Never returns null, because an empty Bundle is created on first access and callers can
        // put entries into it directly.
        if (mContent == null) {
            mContent = new Bundle();
        }
        return mContent;
    }

    /**
     * 设置消息正文
     */
    public void setContent(Bundle bundle) {
        mContent = bundle;
    }

    /**
     * 设置发送消息的service class
     */
    public void putFromBusinessService(Class<? extends AbstractRemoteService> tClass) {
        if (mContent == null) {
            mContent = new Bundle();
        }
        // Stored under a reserved key; getFromBusinessService reads it back and returns null when
        // there is no content.
        mContent.putSerializable(CONTENT_KEY_FROM_SERVICE, tClass);
    }

    /**
     * 获得发送这个消息的的service class
     */
    public Class<? extends AbstractRemoteService> getFromBusinessService() {
        if (mContent != null) {
            return (Class<? extends AbstractRemoteService>) mContent.getSerializable(CONTENT_KEY_FROM_SERVICE);
        }
        return null;
    }

    /**
     * 添加一个service过滤，向被过滤的service发送消息
     */
    public void putServiceFilter(Class<? extends AbstractRemoteService> service) {
        putServiceFilter(service.getName());
    }

    /**
     * 添加一个service的类名过滤，向被过滤的service发送消息
     */
    public void putServiceFilter(String serviceClzName) {
        if (mContent == null) {
            mContent = new Bundle();
        }
        // Appends to any list already stored, so repeated calls add up names, and duplicates are
        // not checked.
        ArrayList<String> filterList = mContent.getStringArrayList(CONTENT_KEY_SERVICE_FILTER);
        if (filterList == null) {
            filterList = new ArrayList<String>();
            mContent.putStringArrayList(CONTENT_KEY_SERVICE_FILTER, filterList);
        }
        filterList.add(serviceClzName);
    }

    /**
     * 获取service过滤，有值证明设置过过滤，无值证明没有过滤
     */
    public ArrayList<String> getServiceFilter() {
        if (mContent == null) {
            return null;
        }
        // Sets the loader before reading, as fromBundle does for the outer Bundle.
        mContent.setClassLoader(ProcessMessage.class.getClassLoader());
        return mContent.getStringArrayList(CONTENT_KEY_SERVICE_FILTER);
    }

    /**
     * 是否有service过滤
     */
    public boolean hasFilters() {
        // A stored list counts as having filters even when it is empty.
        return mContent != null && mContent.getStringArrayList(CONTENT_KEY_SERVICE_FILTER) != null;
    }

    /**
     * 含有指定filter
     */
    public boolean containFilter(Class<? extends AbstractRemoteService> filter) {
        if (!hasFilters()) return false;
        ArrayList<String> filters = mContent.getStringArrayList(CONTENT_KEY_SERVICE_FILTER);
        return filters.contains(filter.getName());
    }

    /**
     * msg1和mgs2是否含有相同的过滤
     */
    public boolean compareFilters(ProcessMessage msg) {
        // Both getContent calls create empty content Bundles as a side effect. The result is false
        // when msg has no filter list; otherwise both lists must hold the same names in the same
        // order.
        ArrayList<String> list = msg.getContent().getStringArrayList(CONTENT_KEY_SERVICE_FILTER);
        ArrayList<String> current = getContent().getStringArrayList(CONTENT_KEY_SERVICE_FILTER);
        return list != null && list.equals(current);
    }

    /**
     * 将消息转为bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Writes the packed id unchanged, and fromBundle reads the same four keys back.
        bundle.putInt(KEY_ID, mId);
        bundle.putBundle(KEY_CONTENT, mContent);
        bundle.putSerializable(KEY_FROM, mSrcProcess);
        bundle.putSerializable(KEY_TO, mDestProcess);
        return bundle;
    }

    @Override
    public String toString() {
        return "{" + "   mId = " + mId + " (type = " + getType() + ", business_category = " + getBusinessCategory() + ", id = " + getId() + ")" + "   srcProcess = " + mSrcProcess + "   destProcess = "
                + mDestProcess + "   mContent = " + mContent + "}";
    }
}
