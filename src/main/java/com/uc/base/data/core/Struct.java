package com.uc.base.data.core;

import java.util.ArrayList;

/**
 * A message: the list of a bean's child fields. A repeated Struct is the list of one repeated
 * field's values, each a child carrying the field's id and made from the element prototype.
 */
public class Struct extends Field {
    private final ArrayList<Field> mFields = new ArrayList<>();
    private final Field mElement;
    private Struct mParent;
    private boolean mParentBuild;

    public Struct() {
        this(0, null, OPTIONAL);
    }

    public Struct(int id, Object descriptor, int label) {
        this(id, descriptor, label, null);
    }

    /**
     * @param element for a repeated field, the prototype of its values: a Field of the values'
     *                type, or a Struct describing a message value
     */
    public Struct(int id, Object descriptor, int label, Field element) {
        super(id, descriptor, label, MESSAGE);
        mElement = element;
    }

    public Struct getParent() {
        return mParent;
    }

    public boolean isParentBuild() {
        return mParentBuild;
    }

    public void setParentBuild(boolean parentBuild) {
        mParentBuild = parentBuild;
    }

    public int size() {
        return mFields.size();
    }

    public Field get(int index) {
        return mFields.get(index);
    }

    public void addField(Field field) {
        if (field instanceof Struct) {
            ((Struct) field).mParent = this;
        }
        mFields.add(field);
    }

    /**
     * The first child with this id, or null.
     */
    public Field getFieldById(int id) {
        for (Field field : mFields) {
            if (field.getId() == id) {
                return field;
            }
        }
        return null;
    }

    /**
     * A new, empty value for this repeated field, not yet added.
     */
    public Field newElement() {
        if (mElement instanceof Struct) {
            return ((Struct) mElement).copySchema(getId());
        }
        return new Field(getId(), mElement.getDescriptor(), OPTIONAL, mElement.getType());
    }

    private Struct copySchema(int id) {
        Struct copy = new Struct(id, getDescriptor(), getLabel(), mElement);
        for (Field field : mFields) {
            copy.addField(field instanceof Struct ? ((Struct) field).copySchema(field.getId())
                    : new Field(field.getId(), field.getDescriptor(), field.getLabel(), field.getType()));
        }
        return copy;
    }

    @Override
    public boolean hasValue() {
        return true;
    }
}
