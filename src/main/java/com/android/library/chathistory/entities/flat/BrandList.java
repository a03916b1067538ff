package com.android.library.chathistory.entities.flat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BrandList extends com.google.flatbuffers.Table {

  public static BrandList getRootAsBrandList(ByteBuffer byteBuffer) {
    BrandList brandList = new BrandList();
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    // __reset also reads the vtable that __offset needs
    brandList.__reset(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    return brandList;
  }

  public final Brand getBrand(int i) {
    Brand brand = new Brand();
    int offset = __offset(4);
    if (offset != 0) {
      return brand.init(__indirect(__vector(offset) + (i * 4)), this.bb);
    }
    return null;
  }

  public final int getBrandsLength() {
    int offset = __offset(4);
    if (offset != 0) {
      return __vector_len(offset);
    }
    return 0;
  }
}
