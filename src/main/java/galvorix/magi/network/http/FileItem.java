package galvorix.magi.network.http;

import galvorix.magi.tasks.TaskMonitor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The file part of a multipart upload: a file name and the bytes writeBody puts out.
 */
public abstract class FileItem {
    private final String fileName;

    public FileItem(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    protected abstract void writeBody(OutputStream os, TaskMonitor monitor) throws IOException;
}
