/*
 * Writes a list of device addresses to a file, one per line in UTF-8, keeping only the newest
 * capacity entries. Each save rewrites the whole file, and a failed write is logged, not thrown.
 */
package com.yf.lib.bluetooth.core.task.sync.cache;

import com.yf.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Saves the addresses of the devices last connected, one per line, at most capacity of them.
 */
public class ConnectionCache {

    private final File file;
    private final int capacity;

    public ConnectionCache(File file, int capacity) {
        this.file = file;
        this.capacity = capacity;
    }

    public synchronized void saveAddresses(List<String> addresses) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            // This takes the tail of the list. With 7 addresses and capacity 5 the sublist runs
            // from index 2 to 7; a shorter list starts at 0 because of max(0, ...).
            for (String address : addresses.subList(Math.max(0, addresses.size() - capacity), addresses.size())) {
                writer.write(address + "\n");
            }
        } catch (IOException e) {
            Logger.warn("ConnectionCache", "save failed: " + e.getMessage());
        }
    }
}
