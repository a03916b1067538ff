package com.android.library.chathistory.entities;

public final class Draft {
    public String name;
    public String path;
    public long size;
}
