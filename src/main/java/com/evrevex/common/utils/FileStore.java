package com.evrevex.common.utils;

import com.evrevex.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files the app keeps in its private files folder, one sub folder per resource type
 * (e.g. "ndkfile" for the classifier's json models copied from the assets).
 */
public final class FileStore {

    private static FileStore instance;

    private FileStore() {
    }

    public static synchronized FileStore getInstance() {
        if (instance == null) {
            instance = new FileStore();
        }
        return instance;
    }

    /**
     * @param resourceType sub folder
     * @param name         file name
     * @return the file, which may not exist yet
     */
    public static File getCachedFile(String resourceType, String name) {
        return new File(new File(Global.getInstance().getFilesDir(), resourceType), name);
    }

    public static void writeFile(String resourceType, String name, byte[] data) throws IOException {
        final File file = getCachedFile(resourceType, name);
        final File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("can't create " + folder);
        }
        final FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
