package com.android.library.chathistory.statement;

public final class TableNames {

	public static String commercialGroupTable = "commercial_group_table";
	public static String commercialGroupDetailTable = "commercial_group_detail_table";
}
