/*
 * Gives each model a string id mapped to the JSON key "id" and bases equality and hashing on that
 * id alone, so two BaseModel instances of any subclass with the same non-null id compare equal.
 */
package com.android.library.chathistory.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Abstract class for all models.
 */
public abstract class BaseModel extends BaseEntity {

    @SerializedName("id")
    @Expose
    protected String id;

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseModel)) return false;
        // A null id never matches, so a model without an id equals only itself.
        return id != null && id.equals(((BaseModel) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
