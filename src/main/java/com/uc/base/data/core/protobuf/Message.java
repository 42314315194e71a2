package com.uc.base.data.core.protobuf;

import android.util.Log;

import com.uc.base.data.adapter.QuakeAdapterHelper;
import com.uc.base.data.core.DataEntry;
import com.uc.base.data.core.Quake;
import com.uc.base.data.core.Struct;

import java.io.InputStream;

/**
 * Protobuf数据格式
 */
public abstract class Message extends Quake {

    @Override
    public byte[] toByteArray() {
        // A fresh Struct is filled by serializeTo, then encoded. A failed encoding makes this
        // return null.
        Struct struct = createStruct();
        serializeTo(struct);
        return Builder.build(struct);
    }

    @Override
    public boolean parseFrom(DataEntry dataEntry) {
        if (dataEntry == null) {
            return false;
        }

        // Decodes through the byte[] overload, so a null mData returns false there.
        return parseFrom(dataEntry.mData);
    }

    @Override
    public boolean parseFrom(byte[] byteStream) {
        if (byteStream == null) {
            return false;
        }

        /** 解析为 struct*/
        Struct struct = createStruct();
        // Parsing has two steps: the bytes are first decoded into the Struct from createStruct,
        // then mapped onto this object. Failure in either step returns false.
        if (!Parser.parseFrom(byteStream, struct)) {
            return false;
        }

        /** 解析struct到class*/
        try {
            // An exception thrown by the subclass mapping is logged, reported through assertFail,
            // and turned into false.
            return parseFrom(struct);
        } catch (Exception e) {
            Log.e("Bean", "parse struct exception", e);
            QuakeAdapterHelper.assertFail("parse struct exception" + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean parseFrom(InputStream inputStream) {
        if (inputStream == null) {
            return false;
        }

        /** 解析为 struct*/
        Struct struct = createStruct();
        // Unlike the byte[] path, exceptions from parseFrom(Struct) are not caught here.
        if (!Parser.parseFrom(inputStream, struct)) {
            return false;
        }
        /** 解析struct到class*/
        return parseFrom(struct);
    }

    /**
     * 创建一个 Struct，在 parseFrom(byte[] byteStream) 和 toByteArray()
     * 中调用。
     *
     * @return 返回一个 Struct
     */
    protected abstract Struct createStruct();

    /**
     * 根据传入的 struct 进行解析，解析到当前 Quake 中。
     *
     * @param struct 要解析的数据来源
     * @return 解析是否成功
     */
    protected abstract boolean parseFrom(Struct struct);

    /**
     * 将当前 Quake 中的内容写入到传入的 Struct 中去。
     *
     * @param struct 写入数据的目标 struct
     * @return 写入是否成功，意义类似于 parseFrom
     */
    protected abstract boolean serializeTo(Struct struct);

    /**
     * 创建一个子 Quake。
     *
     * @param id 要获得的子 Quake 的 id
     * @return 创建的 Quake
     */
    protected abstract Quake createQuake(int id);
}
