/*
 * A protobuf-style message with one optional string field, id 1. createSchema is package-visible
 * so StringListBean can nest the same schema as its repeated element. readFrom and writeTo let the
 * list fill its elements directly, outside the Message parse and serialize path.
 */
package com.uc.base.push.business.utils.bean;

import com.uc.base.data.core.ByteString;
import com.uc.base.data.core.Field;
import com.uc.base.data.core.Quake;
import com.uc.base.data.core.Struct;
import com.uc.base.data.core.protobuf.Message;

/**
 * A bean holding one string (field 1).
 */
public class StringBean extends Message {
    static final int ID_STRING = 1;

    private String mString;

    public String getString() {
        return mString;
    }

    public void setString(String string) {
        mString = string;
    }

    static Struct createSchema(int id, int label) {
        Struct struct = new Struct(id, "StringBean", label);
        struct.addField(new Field(ID_STRING, "string", Field.OPTIONAL, Field.STRING));
        return struct;
    }

    void readFrom(Struct struct) {
        Object value = struct.getFieldById(ID_STRING).getBeanValue();
        // A missing field gives null; any other value is turned into a string with toString.
        mString = value == null ? null : value.toString();
    }

    void writeTo(Struct struct) {
        // A null string leaves the field unset, so it round-trips as absent rather than as an
        // empty string.
        if (mString != null) {
            struct.getFieldById(ID_STRING).setValue(ByteString.copyFromUtf8(mString));
        }
    }

    @Override
    protected Struct createStruct() {
        return createSchema(0, Field.OPTIONAL);
    }

    @Override
    protected boolean parseFrom(Struct struct) {
        readFrom(struct);
        return true;
    }

    @Override
    protected boolean serializeTo(Struct struct) {
        writeTo(struct);
        return true;
    }

    @Override
    protected Quake createQuake(int id) {
        return null;
    }
}
