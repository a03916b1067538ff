package com.android.library.chathistory.statement;

import android.content.Context;
import android.support.annotation.RawRes;

import com.android.library.chathistory.entities.CGModel;
import com.android.library.chathistory.entities.flat.Brand;
import com.android.library.chathistory.entities.flat.BrandList;
import com.android.library.chathistory.entities.flat.SenderEntry;
import com.android.library.chathistory.entities.flat.SenderList;
import com.android.library.chathistory.res.RawResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

public final class ResourceLoader {


	public static HashMap<String, Integer> readSenderIds(final Context context) {
		HashMap<String, Integer> senderMap = null;
		try {
			ByteBuffer buffer = ByteBuffer.wrap(readRawResource(context, RawResources.sender));
			SenderList list = SenderList.getRootAsSenderList(buffer);
			int arrayLength = list.getEntriesLength();
			SenderEntry entry;
			senderMap = new HashMap<>(arrayLength);
			for (int i = 0; i < arrayLength; i++) {
				entry = list.getEntry(i);
				senderMap.put(entry.getName(), entry.getId());
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return senderMap;
	}

	public static HashMap<Integer, CGModel.Groups> readBrandGroups(final Context context) {
		HashMap<Integer, CGModel.Groups> brandGroups = null;
		try {
			ByteBuffer buffer = ByteBuffer.wrap(readRawResource(context, RawResources.brands));
			BrandList list = BrandList.getRootAsBrandList(buffer);
			int arrayLength = list.getBrandsLength();
			Brand brand;
			CGModel.Groups groups;
			brandGroups = new HashMap<>(arrayLength);
			for (int i = 0; i < arrayLength; i++) {
				brand = list.getBrand(i);
				groups = new CGModel.Groups();
				groups.groupServerId = brand.getId();
				groups.category = brand.getCategory();
				groups.categoryId = brand.getCategoryId();
				groups.lastUpdate = System.currentTimeMillis();
				groups.groupName = brand.getGroupName();
				groups.icon = brand.getIcon();
				groups.phoneNumber = brand.getPhoneNumber();
				brandGroups.put(groups.groupServerId, groups);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return brandGroups;
	}

	private static byte[] readRawResource(final Context context, @RawRes int resourceId)
			throws IOException {
		InputStream inputStream = context.getResources().openRawResource(resourceId);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[10240];
		while (true) {
			final int read = inputStream.read(buffer, 0, buffer.length);
			if (read <= 0) {
				break;
			}
			byteArrayOutputStream.write(buffer, 0, read);
		}
		byte[] result = byteArrayOutputStream.toByteArray();
		inputStream.close();
		return result;
    }
}
