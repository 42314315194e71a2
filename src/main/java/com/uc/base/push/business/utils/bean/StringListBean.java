/*
 * A message holding repeated field 1 of StringBean elements, with the element schema taken from
 * StringBean.createSchema. Parsing rebuilds the list from the struct's elements in order, and
 * serializing appends one element per non-null bean. getStrings hands out the live list for
 * callers to edit.
 */
package com.uc.base.push.business.utils.bean;

import com.uc.base.data.core.Field;
import com.uc.base.data.core.Quake;
import com.uc.base.data.core.Struct;
import com.uc.base.data.core.protobuf.Message;

import java.util.ArrayList;

/**
 * A bean holding a list of StringBeans (repeated field 1).
 */
public class StringListBean extends Message {
    private static final int ID_STRINGS = 1;

    private final ArrayList<StringBean> mStrings = new ArrayList<>();

    public ArrayList<StringBean> getStrings() {
        return mStrings;
    }

    @Override
    protected Struct createStruct() {
        Struct struct = new Struct(0, "StringListBean", Field.OPTIONAL);
        struct.addField(new Struct(ID_STRINGS, "strings", Field.REPEATED,
                StringBean.createSchema(ID_STRINGS, Field.OPTIONAL)));
        return struct;
    }

    @Override
    protected boolean parseFrom(Struct struct) {
        // Cleared first, so parsing into a reused bean replaces its entries rather than appending
        // to them.
        mStrings.clear();
        Struct list = (Struct) struct.getFieldById(ID_STRINGS);
        for (int i = 0; i < list.size(); i++) {
            StringBean bean = new StringBean();
            bean.readFrom((Struct) list.get(i));
            mStrings.add(bean);
        }
        return true;
    }

    @Override
    protected boolean serializeTo(Struct struct) {
        Struct list = (Struct) struct.getFieldById(ID_STRINGS);
        for (StringBean bean : mStrings) {
            // Null entries are skipped, so a list holding nulls serializes shorter than it is;
            // three entries with one null give two elements.
            if (bean != null) {
                Struct element = (Struct) list.newElement();
                bean.writeTo(element);
                list.addField(element);
            }
        }
        return true;
    }

    @Override
    protected Quake createQuake(int id) {
        return new StringBean();
    }
}
